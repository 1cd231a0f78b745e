// Stand-in for the platform's DeployMetadata: a deployed metadata file: the form's id, number and master id, or a language's texts of it (multilanguage).
package kd.bos.metadata.deploy;

import kd.bos.dataentity.serialization.DcBinder;

public class DeployMetadata {
    private String id;
    private String number;
    private String masterId;
    private boolean multilanguage;
    private String lang;
    private String name;

    public static DcBinder getDCBinder() {
        return new DcBinder(DeployMetadata.class);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public boolean isMultilanguage() {
        return multilanguage;
    }

    public void setMultilanguage(boolean multilanguage) {
        this.multilanguage = multilanguage;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
