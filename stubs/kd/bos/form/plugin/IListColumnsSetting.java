// Stand-in for the platform's IListColumnsSetting: a plug-in of the list columns setting form, which saves the columns a user set.
package kd.bos.form.plugin;

import java.util.Map;

public interface IListColumnsSetting {
    Map<String, Object> saveListColumnsSetting(String schemeId);
}
