// Stand-in for the platform's BeforeF7SelectListener: told before a base data field's F7 list opens.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent evt);
}
