// Stand-in for the platform's IBillView: the view of a bill, which loads a record by its pk.
package kd.bos.bill;

import kd.bos.form.IFormView;

public interface IBillView extends IFormView {
    void load(Object pkValue);
}
