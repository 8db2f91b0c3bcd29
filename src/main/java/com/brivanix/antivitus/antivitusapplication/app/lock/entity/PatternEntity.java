package com.brivanix.antivitus.antivitusapplication.app.lock.entity;

/**
 * A pattern theme's conf.json: the background, the image of a cell when normal and when
 * selected, and the colour and width of the drawn line. Image paths are file names inside the
 * theme's folder.
 */
public class PatternEntity {
    private int themeId;
    private String bgImagePath;
    private NumberInfoBean numberInfo;
    private DrawlineColorBean drawlineColor;
    private int drawLineSize;

    public int getThemeId() {
        return themeId;
    }

    public String getBgImagePath() {
        return bgImagePath;
    }

    public NumberInfoBean getNumberInfo() {
        return numberInfo;
    }

    public DrawlineColorBean getDrawlineColor() {
        return drawlineColor;
    }

    public int getDrawLineSize() {
        return drawLineSize;
    }

    public static class NumberInfoBean {
        private String defaultbgfilePath;
        private String selectedbgfilePath;

        public String getDefaultbgfilePath() {
            return defaultbgfilePath;
        }

        public String getSelectedbgfilePath() {
            return selectedbgfilePath;
        }
    }

    /** Each channel 0-255. */
    public static class DrawlineColorBean {
        private int r;
        private int g;
        private int b;
        private int alpha;

        public int getR() {
            return r;
        }

        public int getG() {
            return g;
        }

        public int getB() {
            return b;
        }

        public int getAlpha() {
            return alpha;
        }
    }
}
