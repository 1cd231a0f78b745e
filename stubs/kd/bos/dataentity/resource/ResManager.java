// Stand-in for the platform's ResManager: returns the given text, formatted only when it is given arguments.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        // The resource id and project are ignored and the given text comes back, where the
        // platform looks the text up for the current language.
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
