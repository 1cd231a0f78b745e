// Stand-in for the platform's ISVInfo: an ISV's identifier, name, type, id and signed licence.
package kd.bos.entity;

public class ISVInfo {
    private String id;
    private String name;
    private String type;
    private String isvId;
    private String sign;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIsvId(String isvId) {
        this.isvId = isvId;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
