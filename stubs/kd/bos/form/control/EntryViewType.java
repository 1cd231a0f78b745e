// Stand-in for the platform's EntryViewType.
package kd.bos.form.control;

public class EntryViewType {
}
