// Stand-in for the platform's IListSortSetting.
package kd.bos.form.plugin;

public interface IListSortSetting {
}
