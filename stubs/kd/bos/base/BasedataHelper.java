// Stand-in for the platform's BasedataHelper: creates the controllers a base data entity names.
package kd.bos.base;

import java.util.ArrayList;
import java.util.List;

public class BasedataHelper {
    /** One new controller per class name (comma separated); none for a blank text. */
    public static List<IBasedataController> createPlugin(String controllers) {
        List<IBasedataController> list = new ArrayList<>();
        if (controllers != null) {
            for (String name : controllers.split(",")) {
                if (!name.trim().isEmpty()) {
                    try {
                        list.add((IBasedataController) Class.forName(name.trim()).getDeclaredConstructor().newInstance());
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return list;
    }
}
