/*
 * Deletes the selected rows of an entry grid after first running the operation in validate-only
 * mode. invokeOperation reads the client's selected rows and clears the entry's attachment cache.
 * It pauses row selection on related grids and passes the entry key, parent row index, row indexes
 * and level id to the operation as option variables. It then calls the base invokeOperation, which
 * goes through callFormOperate on the form's data entity. Validation errors return that result
 * with nothing deleted; otherwise the model removes the rows. Grids paused by beginSelectRow are
 * resumed by endSelectRow on both return paths, and afterOperationClose then handles interaction
 * prompts and the success or result message.
 */
package kd.bos.form.operate.formop;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.operate.EntryGridOperate;
import kd.bos.form.operate.interaction.InteractionHandler;
import kd.bos.service.ServiceFactory;
import kd.bos.service.attachment.IAttachmentOperateService;
import kd.bos.service.operation.OperationServiceImpl;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class DeleteEntry extends EntryGridOperate {

    private static final String BOS_FORM_BUSINESS = "bos-form-business";
    private static final String AFTER_DEL_ROW_FOCUS = "AfterDelRowFocus";
    private static final String LOST_FOCUS = "lostFocus";

    private static final IAttachmentOperateService attachmentOperateService =
            ServiceFactory.getService(IAttachmentOperateService.class);

    /**
     * Configured success text read in initialize; when null or blank, getShowSuccessMsg falls back
     * to the generic "operation name succeeded" text.
     */
    private LocaleString successMsg;
    /**
     * Read from the levelId key of the first entry of the validations list in the operation
     * metadata, stays null when that list is missing or empty, and is passed on as the "levelid"
     * option variable.
     */
    private String levelId;

    public LocaleString getSuccessMsg() {
        return this.successMsg;
    }

    public void initialize(Map<String, Object> opMeta) {
        super.initialize(opMeta);
        this.successMsg = LocaleFromOpMeta(opMeta, "successMsg");
        Object validations = opMeta.get("validations");
        if (validations instanceof List) {
            List<Object> validationList = (List<Object>) validations;
            if (validationList.size() > 0) {
                // Only the first validation is consulted, and String.valueOf turns a missing key
                // into the text "null" rather than a null reference.
                this.levelId = String.valueOf(((HashMap<String, String>) validationList.get(0)).get("levelId"));
            }
        }
    }

    public OperationResult invokeOperation() {
        // 删除分录
        String entryKey = getEntryKey();
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        // Selected rows are taken from the client grid state rather than the model, so the indexes
        // are the rows the user highlighted when the operation was triggered.
        AbstractGrid.GridState entryState = proxy.getEntryState(getEntryKey());
        int[] rowIndexs = entryState.getSelectedRows();
        // 清除该分录的附件缓存
        attachmentOperateService.deleteAttachCache(getPageId(), entryKey);
        // 删除期间暂停相关分录的选行
        List<AbstractGrid> relatedGrid = getRelatedGrid();
        // Pausing happens before the model changes, so grids flagged by stopSelectRow do not move
        // their selection while rows disappear.
        beginSelectRow(relatedGrid);
        EntryProp entryProp = (EntryProp) getView().getModel().getDataEntityType().getProperties().get(entryKey);
        getOption().setVariableValue("entrykey",entryKey);
        // For a sub-entry the parent entry's current row index is passed, so validation knows
        // which parent row the deleted rows belong to; a top-level entry gets -1.
        getOption().setVariableValue("parentindex",String.valueOf(entryProp instanceof SubEntryProp ? getView().getModel().getEntryCurrentRowIndex(entryProp.getParent().getName()) : -1));
        // Row indexes are serialized with Arrays.toString, so selected rows 1 and 3 are passed as
        // "[1, 3]".
        getOption().setVariableValue("rowindex",Arrays.toString(rowIndexs));
        // The invoked operation only validates; the rows themselves are removed below through the
        // model.
        getOption().setVariableValue("onlyvalidate","true");
        getOption().setVariableValue("levelid",this.levelId);
        OperationResult operationResult = super.invokeOperation();
        if (null != operationResult) {
            ValidateResultCollection validateResultCollection = operationResult.getValidateResult();
            if (validateResultCollection != null && validateResultCollection.errorSize() != 0) {
                // Grids paused in beginSelectRow are released before returning early.
                endSelectRow(relatedGrid);
                return operationResult;
            }
        }

        // Reached when the result is null or carries no validation errors, so deletion only
        // follows a validation pass.
        getView().getModel().deleteEntryRows(entryKey, rowIndexs);

        endSelectRow(relatedGrid);
        // Null is returned after a deletion; the only non-null return is a result holding
        // validation errors.
        return null;
    }

    protected boolean isNeedSelectRows() {
        return true;
    }

    private void beginSelectRow(List<AbstractGrid> relatedGrid) {
        for (AbstractGrid grid : relatedGrid) {
            if (grid instanceof EntryGrid) {
                if (stopSelectRow((EntryGrid) grid))
                    ((EntryGrid) grid).setStopSelectRow(true);
            }
        }
    }

    /**
     * For each grid that stopSelectRow flags, selection is resumed, the current row of this
     * operation's entry is reset to 0 and the grid's selection is cleared with -1.
     */
    private void endSelectRow(List<AbstractGrid> relatedGrid) {
        for (AbstractGrid grid : relatedGrid) {
            if (grid instanceof EntryGrid) {
                if (stopSelectRow((EntryGrid) grid)) {
                    ((EntryGrid) grid).setStopSelectRow(false);
                    // 选中第一行
                    getView().getModel().setEntryCurrentRowIndex(getEntryKey(), 0);
                    grid.selectRows(-1);
                }
            }
        }
    }

    /**
     * A grid is paused whenever the AfterDelRowFocus parameter is lostFocus, whatever its filter;
     * otherwise only grids filtered on the client side, not in server-filter mode, whose state
     * reports hasFilter as true.
     */
    private boolean stopSelectRow(EntryGrid entryGrid) {
        if (LOST_FOCUS.equals(getParameter().get(AFTER_DEL_ROW_FOCUS))) {
            return true;
        }
        if (entryGrid.isServerFilterModle()) {
            return false;
        }
        Map<String, Object> entryFilterStatus = entryGrid.getEntryState().getEntryFilterStatus();
        // A missing hasFilter key counts as no filter.
        return entryFilterStatus.get("hasFilter") != null && (Boolean) entryFilterStatus.get("hasFilter");
    }

    protected OperationResult callFormOperate() {
        // The form's data entity is sent to the local operation service as a one-element array,
        // together with the option variables set in invokeOperation.
        DynamicObject dataEntity = getView().getModel().getDataEntity(true);
        OperationServiceImpl operationService = new OperationServiceImpl();
        OperationResult opResult = operationService.localInvokeOperation(this.getOperateKey(), new DynamicObject[]{dataEntity}, getOption());
        return opResult;
    }

    @Override
    protected void afterOperationClose(OperationResult opResult) {
        if (opResult != null) {

            // Warnings the user answers come back to this operation through the "validationwarn"
            // confirm callback.
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("validationwarn", this);
            InteractionHandler.doInteraction(this.getView(), opResult, getOption(), confirmCallBacks);

            if (isShowMessage(opResult)) {
                // A plain success notification appears only for a clean success with no errors, no
                // validation info and no message; anything else shows the full operation result.
                if (opResult.isSuccess() && (opResult.getAllErrorOrValidateInfo().isEmpty()) && StringUtils.isBlank(opResult.getMessage())) {
                    showSuccessMessage(opResult);
                } else {
                    getView().showOperationResult(opResult, getOperateName().toString());
                }
            }
        }
    }

    /**
     * The result's own show flag can suppress messages; otherwise an "isshowmessage" option
     * variable decides through Boolean.parseBoolean, so any value other than "true", ignoring
     * case, means false; with neither, messages are shown.
     */
    protected boolean isShowMessage(OperationResult operationResult) {
        if (operationResult != null && !operationResult.isShowMessage()) {
            return false;
        }
        RefObject<String> opValue = new RefObject<String>();
        if (getOption().tryGetVariableValue("isshowmessage", opValue)) {
            return Boolean.parseBoolean(opValue.getValue());
        }
        return true;
    }

    protected void showSuccessMessage(OperationResult operationResult) {
        // 切换窗口的操作后，需要在上级界面显示提示信息
        String nextOperationKey = (String) getParameter().get("afterOperation");
        IFormView view = getView();
        boolean showInParentView = false;
        // When the next operation closes this form and a parent page id exists, the notification
        // goes to the parent view because this one is about to close; if that view cannot be
        // found, it falls back to the current view.
        if (StringUtils.equalsIgnoreCase("close", nextOperationKey) && StringUtils.isNotBlank(getView().getFormShowParameter().getParentPageId())) {
            view = getView().getViewNoPlugin(getView().getFormShowParameter().getParentPageId());
            showInParentView = true;
            if (view == null) {
                view = getView();
                showInParentView = false;
            }
        }

        String msg = getShowSuccessMsg(operationResult);
        view.showSuccessNotification(msg);

        // The parent view's pending actions are sent through this view so the notification reaches
        // the parent page.
        if (showInParentView)
            getView().sendFormAction(view);
    }

    protected String getShowSuccessMsg(OperationResult operationResult) {
        if (getSuccessMsg() != null && !StringUtils.isBlank(getSuccessMsg().toString()))
            return getSuccessMsg().toString();
        return String.format(ResManager.loadKDString("%s成功。", "DeleteEntry_0", BOS_FORM_BUSINESS), getOperateName().toString());
    }
}
