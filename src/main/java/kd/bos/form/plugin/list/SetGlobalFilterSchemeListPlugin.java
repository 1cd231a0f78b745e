/*
 * Handles three operations on filter-scheme records after they run. "cancel" clears isfixed,
 * "setdefault" sets isdefault and "recover" clears it. Each needs exactly one selected row, and
 * setdefault and recover also check the row's current isdefault. Operations that need confirmation
 * use the operation key as the callback id, and confirmCallBack does the write on Yes. Every write
 * goes through setValueByCondition, which loads portal_filterscheme records, sets one boolean,
 * saves, reloads the list, clears the selection and shows a message.
 */
package kd.bos.form.plugin.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.GlobalFilterSchemeQuery;
import kd.bos.filter.GlobalFilterSchemeWriter;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 设置全局过滤方案
 */
public class SetGlobalFilterSchemeListPlugin  extends AbstractListPlugin {

    /**
     * "cancel" serves both as the operation key and as the confirm callback id.
     */
    private static final String RESET = "cancel";
    private static final String SETDEFAULT = "setdefault";
    private static final String ISDEFAULT = "isdefault";
    private static final String BOS_FORM_BUSINESS = "bos-form-business";

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        if (RESET.equals(evt.getOperateKey())) {
            if(checkSelectedRows()) {
                ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(RESET, this);
                this.getView().showConfirm(ResManager.loadKDString(
                        "取消过滤方案后，该过滤方案将从其他用户的过滤方案中删除，是否确认取消？",
                        "SetGlobalFilterSchemeListPlugin_0", BOS_FORM_BUSINESS),
                         MessageBoxOptions.YesNo, ConfirmTypes.Delete, confirmCallBacks);
            }
        } else if (SETDEFAULT.equals(evt.getOperateKey())) {
            // checkIsDefault passes only when the row is not already the default.
            if(checkSelectedRows() && checkIsDefault()) {
                // If the row's form already has a default global scheme, the user is asked before
                // it is overwritten. Otherwise isdefault is set at once.
                if (GlobalFilterSchemeQuery.isGlobalFilterSchemeToDefault(getFormId(getSelectedRows()))) {
                    ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(SETDEFAULT, this);
                    this.getView().showConfirm(ResManager.loadKDString(
                            "所选表单已存在默认方案，继续提交系统会自动覆盖原有默认方案，是否确认提交？",
                            "SetGlobalFilterSchemeListPlugin_1", BOS_FORM_BUSINESS),
                            MessageBoxOptions.YesNo, ConfirmTypes.Delete, confirmCallBacks);
                } else {
                    setValueByCondition("isdefault", true,
                            ResManager.loadKDString("设为默认方案成功。",
                                    "SetGlobalFilterSchemeListPlugin_2", BOS_FORM_BUSINESS));
                }
            }
        } else if ("recover".equals(evt.getOperateKey())) {
            // checkIsNotDefault passes only when the row is currently the default.
            if(checkSelectedRows() && checkIsNotDefault()) {
                setValueByCondition(ISDEFAULT, false,
                        ResManager.loadKDString("取消默认方案成功。",
                                "SetGlobalFilterSchemeListPlugin_3", BOS_FORM_BUSINESS));
            }
        }
        super.afterDoOperation(evt);
    }

    private boolean checkIsNotDefault() {
        if (!isDefaultSchema(getSelectedRows())) {
            this.getView().showErrorNotification(ResManager.loadKDString("该方案不属于表单的默认方案，无需取消。"
                    ,"SetGlobalFilterSchemeListPlugin_4", BOS_FORM_BUSINESS));
            return false;
        }
        return true;
    }

    private boolean checkIsDefault() {
        if (isDefaultSchema(getSelectedRows())) {
            this.getView().showErrorNotification(ResManager.loadKDString("该方案已为表单的默认方案，无需重复设置。"
                    ,"SetGlobalFilterSchemeListPlugin_5", BOS_FORM_BUSINESS));
            return false;
        }
        return true;
    }

    /**
     * Requires exactly one row. Zero rows and two or more rows each show a tip and return false.
     */
    private boolean checkSelectedRows() {
            if (getSelectedRows().isEmpty()) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。"
                        ,"SetGlobalFilterSchemeListPlugin_6", BOS_FORM_BUSINESS));
                return false;
            }
            if (getSelectedRows().size()>1) {
                this.getView().showTipNotification(ResManager.loadKDString("要操作的数据不能超过两条。"
                        ,"SetGlobalFilterSchemeListPlugin_7", BOS_FORM_BUSINESS));
                return false;
            }
        return true;
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Callback ids are matched ignoring case, and any result other than Yes does nothing.
        if(StringUtils.equalsIgnoreCase(RESET, messageBoxClosedEvent.getCallBackId()) &&
                messageBoxClosedEvent.getResult() == MessageBoxResult.Yes){
            setValueByCondition("isfixed", false,
                    ResManager.loadKDString("取消全局方案成功。",
                            "SetGlobalFilterSchemeListPlugin_8", BOS_FORM_BUSINESS));
        } else if(StringUtils.equalsIgnoreCase(SETDEFAULT, messageBoxClosedEvent.getCallBackId()) &&
                messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            ListSelectedRowCollection selectedRows = getSelectedRows();
            // loadSingleRowData reads index 0, so the write is skipped when nothing is selected by
            // the time the dialog closes.
            if(!selectedRows.isEmpty()) {
                // The writer is called with the selected row's form id before isdefault is set on
                // that row.
                GlobalFilterSchemeWriter.setGlobalFilterSchemeToDefault(getFormId(selectedRows));
                setValueByCondition(ISDEFAULT, true,
                        ResManager.loadKDString( "设为默认方案成功。",
                                "SetGlobalFilterSchemeListPlugin_2", BOS_FORM_BUSINESS));
            }
        }
    }

    private boolean isDefaultSchema(ListSelectedRowCollection selectedRows) {
        DynamicObject dynamicObject = loadSingleRowData(selectedRows);
        return dynamicObject.getBoolean(ISDEFAULT);
    }

    /**
     * Loads only the first selected row, by primary key, with the list model's entity type. The
     * callers check that exactly one row is selected.
     */
    private DynamicObject loadSingleRowData(ListSelectedRowCollection selectedRows) {
        ListSelectedRow listSelectedRow = selectedRows.get(0);
        IListView iListView = (IListView) this.getView();
        return BusinessDataReader.loadSingle(listSelectedRow.getPrimaryKeyValue(), iListView.getListModel().getDataEntityType(), false);
    }

    private String getFormId(ListSelectedRowCollection selectedRows) {
        DynamicObject dynamicObject = loadSingleRowData(selectedRows);
        return dynamicObject.getString("formid_id");
    }

    /**
     * Reloading and clearing the selection after saving makes the list show the new values and
     * starts the next operation from a fresh selection.
     */
    private void setValueByCondition(String fieldName, boolean value, String message) {
        List<Object> pkList = new ArrayList();
        for (ListSelectedRow listSelectedRow : getSelectedRows()) {
            pkList.add(listSelectedRow.getPrimaryKeyValue());
        }
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("portal_filterscheme");
        DynamicObject[] loadedObjects = BusinessDataReader.load(pkList.toArray(), dataEntityType, false);
        List<DynamicObject> dynamicObjects = new ArrayList(loadedObjects.length);
        for (DynamicObject object: loadedObjects) {
            object.set(fieldName, value);
            dynamicObjects.add(object);
        }
        SaveServiceHelper.save(dynamicObjects.toArray(new DynamicObject[0]));
        reload();
        clearSelection();
        getView().showSuccessNotification(message);
    }
}
