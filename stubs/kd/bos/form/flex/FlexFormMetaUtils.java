// Stand-in for the platform's FlexFormMetaUtils: the cache of flex form metadata (the stand-in builds none, so clearing empties nothing).
package kd.bos.form.flex;

public class FlexFormMetaUtils {
    private static final java.util.Map<String, Object> CACHE = new java.util.HashMap<>();

    public static void clearFlexFormMeta() {
        CACHE.clear();
    }
}
