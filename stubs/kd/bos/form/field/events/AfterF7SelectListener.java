// Stand-in for the platform's AfterF7SelectListener: told after a base data field's F7 list returned.
package kd.bos.form.field.events;

public interface AfterF7SelectListener {
    void afterF7Select(AfterF7SelectEvent evt);
}
