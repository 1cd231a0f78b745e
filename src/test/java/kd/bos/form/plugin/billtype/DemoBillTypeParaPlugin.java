package kd.bos.form.plugin.billtype;

import kd.bos.bill.IBillTypeParameterPlugin;
import kd.bos.form.plugin.AbstractFormPlugin;

/** The parameter form plug-in of the test's bill types: a negative max count does not pass the check. */
public class DemoBillTypeParaPlugin extends AbstractFormPlugin implements IBillTypeParameterPlugin {
    @Override
    public boolean check(StringBuilder message) {
        // Zero passes; only a negative maxcount fails, appending the message to the caller's
        // builder.
        if (getModel().getDataEntity().getInt("maxcount") < 0) {
            message.append("数量不能为负数");
            return false;
        }
        return true;
    }
}
