// Stand-in for the platform's FieldAp.
package kd.bos.metadata.form.control;

public class FieldAp {
}
