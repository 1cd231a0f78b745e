// Stand-in for the platform's Tips: a tip shown beside a control: its type, title, content, place and how it is triggered.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class Tips {
    private String type;
    private LocaleString title;
    private LocaleString content;
    private boolean showIcon;
    private String place;
    private String triggerType;

    public Tips() {
    }

    public Tips(String type, LocaleString title, LocaleString content, boolean showIcon, String icon) {
        this.type = type;
        this.title = title;
        this.content = content;
        this.showIcon = showIcon;
    }

    public String getType() {
        return type;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setContent(LocaleString content) {
        this.content = content;
    }

    public void setTriggerType(String triggerType) {
        this.triggerType = triggerType;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** The tip as the client metadata gives it. */
    public Map<String, Object> createControl() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("content", content == null ? null : content.getLocaleValue());
        map.put("triggerType", triggerType);
        map.put("type", type);
        return map;
    }
}
