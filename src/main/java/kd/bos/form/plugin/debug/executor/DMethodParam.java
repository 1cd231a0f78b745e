package kd.bos.form.plugin.debug.executor;

/**
 * A part of a method expression: an expression to evaluate, a literal value, or the name of a class whose static member
 * is called.
 */
public class DMethodParam {
    private final MethodExpr expr;
    private final String value;
    private final String instanceName;

    /**
     * Package-private: MethodExpr sets exactly one of the three, and the others are null.
     */
    DMethodParam(MethodExpr expr, String value, String instanceName) {
        this.expr = expr;
        this.value = value;
        this.instanceName = instanceName;
    }

    public MethodExpr getExpr() {
        return expr;
    }

    public String getValue() {
        return value;
    }

    public String getInstanceName() {
        return instanceName;
    }
}
