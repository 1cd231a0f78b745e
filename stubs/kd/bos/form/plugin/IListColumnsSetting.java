// Stand-in for the platform's IListColumnsSetting.
package kd.bos.form.plugin;

public interface IListColumnsSetting {
}
