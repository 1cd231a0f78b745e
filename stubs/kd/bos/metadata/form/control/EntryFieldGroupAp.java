// Stand-in for the platform's EntryFieldGroupAp.
package kd.bos.metadata.form.control;

public class EntryFieldGroupAp {
}
