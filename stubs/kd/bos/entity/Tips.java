// Stand-in for the platform's Tips: a tip shown beside a control: its type, title, content and place.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class Tips {
    private String type;
    private LocaleString title;
    private LocaleString content;
    private boolean showIcon;
    private String place;

    public Tips(String type, LocaleString title, LocaleString content, boolean showIcon, String icon) {
        this.type = type;
        this.title = title;
        this.content = content;
        this.showIcon = showIcon;
    }

    public String getType() {
        return type;
    }

    public LocaleString getContent() {
        return content;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }
}
