package com.melnerel.radio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melnerel.radio.App;

import stubs.signin.SignInService;

/**
 * The launcher: signs in while the app needs it, then opens the main screen.
 */
public class AuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (((App) getApplication()).needAuth()) {
            App.setGoogleToken(SignInService.signIn());
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
