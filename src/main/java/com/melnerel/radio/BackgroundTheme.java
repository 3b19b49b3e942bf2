/*
 * Lists the selectable background themes. Each one holds an index, two drawable ids and a flag for
 * whether dark text is its default. Index lookups that fall out of range return TRIANGULATION.
 */
package com.melnerel.radio;

public enum BackgroundTheme {
    /**
     * Each index equals the constant's ordinal, which getThemeByIndex relies on when it reads
     * values()[index].
     */
    TRIANGULATION(0, R.drawable.fon_3_256dp, R.drawable.back_triangulation_1, false),
    STEEL_CARBON(1, R.drawable.fon_2_256dp, R.drawable.back_steel_3, false),
    CRATER(2, R.drawable.fon_4_256dp, R.drawable.back_whirpool_2, false),
    MOIRE(3, R.drawable.fon_1_256dp, R.drawable.back_muar_4, true),
    FUN(4, R.drawable.fon_5_256dp, R.drawable.back_fun_5, true),
    GEOMETRY(5, R.drawable.fon_6_256dp, R.drawable.back_geometry_6, false),
    SPARK(6, R.drawable.fon_7_256dp, R.drawable.back_spask_7, false),
    SUNSET(7, R.drawable.fon_8_256dp, R.drawable.back_sunset_8, false);

    /**
     * getBackResource returns the second constructor argument and getIconResource returns the
     * third.
     */
    private int index;
    private int backResource;
    private int iconResource;
    private boolean defaultDarkTextThemeSettings;

    BackgroundTheme(int index, int backResource, int iconResource, boolean defaultDarkTextThemeSettings) {
        this.index = index;
        this.backResource = backResource;
        this.iconResource = iconResource;
        this.defaultDarkTextThemeSettings = defaultDarkTextThemeSettings;
    }

    public static BackgroundTheme getDefault() {
        return TRIANGULATION;
    }

    /**
     * For example, 3 gives MOIRE, while -1 or 8 gives TRIANGULATION, since only 0 to 7 are valid.
     * values() returns a new array on each call.
     */
    public static BackgroundTheme getThemeByIndex(int index) {
        return (index >= 0 && index < BackgroundTheme.values().length) ?
                BackgroundTheme.values()[index] :
                BackgroundTheme.getDefault();
    }

    public int getIndex() {
        return index;
    }

    public int getBackResource() {
        return backResource;
    }

    public int getIconResource() {
        return iconResource;
    }

    public boolean isDefaultDarkTextThemeSettings() {
        return defaultDarkTextThemeSettings;
    }
}
