// Stand-in for the platform's IListSortSetting: a plug-in that saves a list's sort setting for the form that holds it.
package kd.bos.form.plugin;

import java.util.List;

import kd.bos.list.FieldSort;

public interface IListSortSetting {
    List<FieldSort> saveSortSetting(String schemeId);
}
