package com.melnerel.dao;

public final class R {}
