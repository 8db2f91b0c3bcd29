/*
 * Holds a PIN theme's configuration as nested beans that have getters only. Nothing in this class
 * sets the fields, so they must be filled from outside it, and any part missing from the source
 * stays null or 0.
 */
package com.brivanix.antivitus.antivitusapplication.app.lock.entity;

import java.util.List;

/**
 * A PIN theme's conf.json: the background, the delete key's images, one image pair per
 * indicator and one per key (key index 0-9 gives the digits 1-9 then 0). Image paths are file
 * names inside the theme's folder.
 */
public class NumberEntity {
    private int themeId;
    private String bgImagePath;
    /**
     * Null when the configuration has no numberInfo block, and every delete-key, indicator and key
     * image is reached through it.
     */
    private NumberInfoBean numberInfo;

    public int getThemeId() {
        return themeId;
    }

    public String getBgImagePath() {
        return bgImagePath;
    }

    public NumberInfoBean getNumberInfo() {
        return numberInfo;
    }

    public static class NumberInfoBean {
        private String cancelNormalfilePath;
        private String cancelPressfilePath;
        /**
         * Either list stays null when the configuration leaves it out.
         */
        private List<IndicatorInfosBean> indicatorInfos;
        /**
         * A key's position in this list is its key index, so entry 0 holds the images of the 1 key
         * and entry 9 those of the 0 key.
         */
        private List<NumberInfosBean> numberInfos;

        public String getCancelNormalfilePath() {
            return cancelNormalfilePath;
        }

        public String getCancelPressfilePath() {
            return cancelPressfilePath;
        }

        public List<IndicatorInfosBean> getIndicatorInfos() {
            return indicatorInfos;
        }

        public List<NumberInfosBean> getNumberInfos() {
            return numberInfos;
        }

        /**
         * IndicatorInfosBean and NumberInfosBean have the same two fields but remain separate
         * types, so one list cannot be passed where the other is expected.
         */
        public static class IndicatorInfosBean {
            private String defaultbgfilePath;
            private String selectedbgfilePath;

            public String getDefaultbgfilePath() {
                return defaultbgfilePath;
            }

            public String getSelectedbgfilePath() {
                return selectedbgfilePath;
            }
        }

        public static class NumberInfosBean {
            private String defaultbgfilePath;
            private String selectedbgfilePath;

            public String getDefaultbgfilePath() {
                return defaultbgfilePath;
            }

            public String getSelectedbgfilePath() {
                return selectedbgfilePath;
            }
        }
    }
}
