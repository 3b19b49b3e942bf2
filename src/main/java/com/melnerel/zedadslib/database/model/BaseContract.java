/*
 * Supplies SQL type fragments and small string builders that the contract classes combine into
 * CREATE, UNIQUE and DROP statements.
 */
package com.melnerel.zedadslib.database.model;

import android.text.TextUtils;

public class BaseContract {

    protected static final String ACTION_REPLACE = "REPLACE";

    private static final String TEMPLATE_CREATE_TABLE = "CREATE TABLE %s (%s);";
    /**
     * Filled with the column list first and the conflict action second; unique("REPLACE", "a",
     * "b") gives UNIQUE(a, b) ON CONFLICT REPLACE.
     */
    private static final String TEMPLATE_UNIQUE = "UNIQUE(%s) ON CONFLICT %s";

    protected static final String DROP_TABLE = "DROP TABLE IF EXISTS ";

    /**
     * Each type starts with a space so it can be appended straight after a column name.
     */
    protected static final String TEXT_TYPE = " TEXT";
    protected static final String INTEGER_TYPE = " INTEGER";
    protected static final String COMMA_SEP = ",";

    protected static String unique(String action, String... columns) {
        return String.format(TEMPLATE_UNIQUE, TextUtils.join(", ", columns), action);
    }

    protected static String dropTable(String tableName) {
        return DROP_TABLE + tableName;
    }

    protected static String createTableQuery(String tableName, String... columns) {
        return String.format(TEMPLATE_CREATE_TABLE, tableName, TextUtils.join(", ", columns));
    }

}
