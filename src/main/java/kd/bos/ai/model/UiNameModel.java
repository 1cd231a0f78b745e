package kd.bos.ai.model;

import java.util.List;

/**
 * A title to speak and the apps, each with the forms that can be chosen.
 */
public class UiNameModel {
    /**
     * The title may be replaced after building; the app list may not.
     */
    private String title;
    private final List<AppItem> apps;

    /**
     * The list is kept as passed, so later changes by the caller show through.
     */
    public UiNameModel(String title, List<AppItem> apps) {
        this.title = title;
        this.apps = apps;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<AppItem> getApps() {
        return apps;
    }

    public static class AppItem {
        private final String appName;
        private final String logo;
        private final String appDesc;
        private final List<SelectItem> selects;

        public AppItem(String appName, String logo, String appDesc, List<SelectItem> selects) {
            this.appName = appName;
            this.logo = logo;
            this.appDesc = appDesc;
            this.selects = selects;
        }

        public String getAppName() {
            return appName;
        }

        public String getLogo() {
            return logo;
        }

        public String getAppDesc() {
            return appDesc;
        }

        public List<SelectItem> getSelects() {
            return selects;
        }
    }

    /**
     * One form to choose: the value is its form number (for example "demo_salorder"), the desc is
     * what is shown.
     */
    public static class SelectItem {
        private final String value;
        private final String desc;

        public SelectItem(String value, String desc) {
            this.value = value;
            this.desc = desc;
        }

        public String getValue() {
            return value;
        }

        public String getDesc() {
            return desc;
        }
    }
}
