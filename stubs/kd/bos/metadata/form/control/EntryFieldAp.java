// Stand-in for the platform's EntryFieldAp.
package kd.bos.metadata.form.control;

public class EntryFieldAp {
}
