package kd.bos.ai.model;

import java.util.Map;

/**
 * A command for a client session: its type and parameters.
 */
public class CommandModel {
    /**
     * The getters give the stored JSON's keys "type" and "para"; renaming one changes what the
     * client reads.
     */
    private String type;
    private Map<String, Object> para;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map<String, Object> getPara() {
        return para;
    }

    public void setPara(Map<String, Object> para) {
        this.para = para;
    }
}
