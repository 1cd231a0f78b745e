// Stand-in for the platform's EntryFieldContainerAp.
package kd.bos.metadata.form.control;

public class EntryFieldContainerAp {
}
