/*
 * Stand-in for the kongzue dialog library's DialogSettings (the library is not served by any registry):
 * the global look the app's dialogs are asked to take. Only the members the app uses.
 */
package com.kongzue.dialog.util;

public class DialogSettings {

    public enum STYLE {
        STYLE_MATERIAL, STYLE_IOS
    }

    public enum THEME {
        LIGHT
    }

    public static STYLE style = STYLE.STYLE_MATERIAL;
    public static THEME theme = THEME.LIGHT;
}
