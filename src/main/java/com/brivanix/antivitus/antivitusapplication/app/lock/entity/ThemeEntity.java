package com.brivanix.antivitus.antivitusapplication.app.lock.entity;

/**
 * A locally stored lock-screen theme: its id and the absolute paths of its icon and zip.
 */
public class ThemeEntity {
    private int themeId;
    private String iconUrl;
    private String zipUrl;

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }
}
