// Stand-in for the platform's EntryAp.
package kd.bos.metadata.form.control;

public class EntryAp {
}
