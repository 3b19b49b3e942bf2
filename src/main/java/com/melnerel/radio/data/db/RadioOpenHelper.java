/*
 * Opens the greenDAO schema in a SQLite database named "radio".
 */
package com.melnerel.radio.data.db;

import android.content.Context;

import com.melnerel.dao.DaoMaster;

public class RadioOpenHelper extends DaoMaster.OpenHelper {
    public RadioOpenHelper(Context context) {
        super(context, "radio");
    }
}
