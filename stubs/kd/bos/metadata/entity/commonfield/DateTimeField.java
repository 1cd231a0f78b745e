// Stand-in for the platform's DateTimeField: a date field whose default is a plain value or a designed one.
package kd.bos.metadata.entity.commonfield;

import kd.bos.metadata.entity.fielddefvalue.DefValueDesign;

public class DateTimeField extends Field<DateTimeField> {
    private static final long serialVersionUID = 1L;
    private String defValue;
    private DefValueDesign defValueDesign;

    public void setDefValue(String defValue) {
        this.defValue = defValue;
    }

    public void setDefValueDesign(DefValueDesign defValueDesign) {
        this.defValueDesign = defValueDesign;
    }
}
