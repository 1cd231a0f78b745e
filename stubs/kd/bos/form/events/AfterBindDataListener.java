// Stand-in for the platform's AfterBindDataListener: told when a control has bound its data.
package kd.bos.form.events;

public interface AfterBindDataListener {
    void afterBindData(AfterBindDataEvent evt);
}
