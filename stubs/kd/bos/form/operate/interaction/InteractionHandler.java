// Stand-in for the platform's InteractionHandler: when an operation's result holds only warnings, asks the user to go on; the option then lets the operation run past them.
package kd.bos.form.operate.interaction;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;

public class InteractionHandler {
    public static final String IGNORE_WARN = "ignorewarn";

    public static void doInteraction(IFormView view, OperationResult result, OperateOption option, ConfirmCallBackListener listener) {
        if (result.getAllErrorOrValidateInfo().isEmpty()) {
            return;
        }
        StringBuilder msg = new StringBuilder();
        for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
            if (info.getLevel() != ErrorLevel.Warning) {
                return;
            }
            msg.append(info.getMessage());
        }
        option.setVariableValue(IGNORE_WARN, "true");
        view.showConfirm(msg.toString(), MessageBoxOptions.YesNo, listener);
    }
}
