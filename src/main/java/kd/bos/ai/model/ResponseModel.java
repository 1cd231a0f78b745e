package kd.bos.ai.model;

/**
 * The answer to an AI command: a text to speak, or a choice of apps and forms (UiName).
 */
public class ResponseModel {
    public static final String TEXT = "text";
    public static final String UI_NAME = "uiName";

    private final String type;
    private final Object data;

    /**
     * Private, so the type always matches the data: a String for TEXT, a UiNameModel for UI_NAME.
     */
    private ResponseModel(String type, Object data) {
        this.type = type;
        this.data = data;
    }

    public static ResponseModel createTextResponse(String text) {
        return new ResponseModel(TEXT, text);
    }

    public static ResponseModel createUiNameResponse(UiNameModel model) {
        return new ResponseModel(UI_NAME, model);
    }

    public String getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
