// Stand-in for the platform's BillFormAp.
package kd.bos.metadata.form;

public class BillFormAp {
}
