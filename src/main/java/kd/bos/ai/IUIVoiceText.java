package kd.bos.ai;

import java.util.Map;

/**
 * A voice-text plug-in of a form (named in open_uivoiceconfig): gives the values that fill the "[key]" placeholders of
 * the spoken text, from the AI command's parameters.
 */
public interface IUIVoiceText {
    /**
     * Keys are the placeholder names without brackets: a value map of {"qty": "5"} turns "[qty]"
     * into "5".
     */
    Map<String, String> getVoiceValue(Map<String, Object> commandParams);
}
