// Stand-in for the platform's AbstractBasedataField: a base data field whose default is a designed one.
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.fielddefvalue.DefValueDesign;

public class AbstractBasedataField<T, U> extends Field<T> {
    private static final long serialVersionUID = 1L;
    private DefValueDesign defValueDesign;

    public void setDefValueDesign(DefValueDesign defValueDesign) {
        this.defValueDesign = defValueDesign;
    }
}
