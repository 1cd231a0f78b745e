// Stand-in for the platform's DefValueDesign: a designed default value: a function type and its parameter.
package kd.bos.metadata.entity.fielddefvalue;

import java.io.Serializable;

public class DefValueDesign implements Serializable {
    private static final long serialVersionUID = 1L;
    private String funcType;
    private String funcParameter;

    public void setFuncType(String funcType) {
        this.funcType = funcType;
    }

    public void setFuncParameter(String funcParameter) {
        this.funcParameter = funcParameter;
    }
}
