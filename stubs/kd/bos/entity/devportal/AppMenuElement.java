// Stand-in for the platform's AppMenuElement: a menu of an app: its id, the form it opens and how (the show parameter type).
package kd.bos.entity.devportal;

public class AppMenuElement {
    private String id;
    private String formId;
    private String parameterType;

    public AppMenuElement(String id, String formId, String parameterType) {
        this.id = id;
        this.formId = formId;
        this.parameterType = parameterType;
    }

    public String getId() {
        return id;
    }

    public String getFormId() {
        return formId;
    }

    public String getParameterType() {
        return parameterType;
    }

    private String number;
    private kd.bos.dataentity.entity.LocaleString name;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public kd.bos.dataentity.entity.LocaleString getName() {
        return name;
    }

    public void setName(kd.bos.dataentity.entity.LocaleString name) {
        this.name = name;
    }
}
