/*
 * Runs on a tree-shaped base data form and keeps each record's place in the tree consistent.
 * Before save, submit or save-and-new it rejects a record whose parent is itself, then recomputes
 * the record's longnumber, fullname and level from its parent. Before delete or disable it
 * replaces the selected rows with the record and all its descendants, which it finds by longnumber
 * prefix. Clicking the disable or delete toolbar button first checks for descendants and asks the
 * user to confirm. On a Yes answer, confirmCallBack invokes the operation, and beforeDoOperation
 * then widens the selection.
 */
package kd.bos.form.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.utils.DbTypeConverter;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class TemplateTreeBaseDataPlugin extends AbstractBasePlugIn implements IDataModelChangeListener {

    /**
     * Resource project name passed to ResManager.loadKDString for every message this plugin shows.
     */
    private static final String BOS_FORM_BUSINESS = "bos-form-business";
    private static final String LONGNUMBER = "longnumber";
    private static final String FULLNAME = "fullname";
    private static final String NUMBER = "number";
    private static final String PARENT = "parent";
    private static final String SELECTFIELDS = "number,level,longnumber,parent,fullname,name";
    private static final String LEVEL_ASC = "level asc";
    private static final String TEMPLATE_TREE_BASE_DATA_PLUGIN_8 = "TemplateTreeBaseDataPlugin_8";
    /**
     * Columns read when the parent has to be loaded from the database in processCurrentNode.
     */
    private static final String SELECT_FIELD = "id,longnumber,fullname,level,number,name,parent";
    /**
     * Reads the current record's id as a string and converts it to the database type of the view
     * entity's primary key through safeConvert.
     */
    private Object getDataEntityId() {
        String thisId = this.getModel().getDataEntity().getString("id");
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(this.getView().getEntityId());
        return this.safeConvert(mainEntityType, thisId);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {

        // An operation already cancelled by an earlier handler is left alone, so neither the
        // parent check nor the tree field recomputation runs.
        if (args.isCancel()) {
            return;
        }

        // Matching is by the exact runtime class name of the operation source, so a subclass of
        // these operations does not enter this branch.
        if ("kd.bos.entity.operate.Submit".equals(args.getSource().getClass().getName())
                || "kd.bos.entity.operate.Save".equals(args.getSource().getClass().getName())
                || "kd.bos.entity.operate.SaveAndNew".equals(args.getSource().getClass().getName())) {
            String thisId = this.getModel().getDataEntity().getString("id");
            DynamicObject thisParent = this.getModel().getDataEntity().getDynamicObject(PARENT);
            // Both ids are compared as strings; for example, a record with id 100 whose parent's
            // key is also 100 gets the error, is cancelled and returns before
            // super.beforeDoOperation.
            if (thisParent != null && thisParent.getPkValue().toString().equals(thisId)) {
                this.getView().showErrorNotification(ResManager.loadKDString("不能选择本身作为上级!", "TemplateTreeBaseDataPlugin_0", BOS_FORM_BUSINESS, new Object[0]));
                args.setCancel(true);
                return;
            }
            // The model's data entity is changed in place, so the saved record carries the
            // recomputed longnumber, fullname and level.
            DynamicObject doj = getModel().getDataEntity();
            processCurrentNode(doj);
        }

        //处理删除操作
        if ("kd.bos.entity.operate.Delete".equals(args.getSource().getClass().getName())) {
            // The selection becomes the record plus its descendants; when the entity has no
            // longnumber property, getChildrenDynamicObject returns null and null is set as the
            // selected data.
            args.setListSelectedData(this.deleteOperation());
        } else if ("kd.bos.entity.operate.StatusConvert".equals(args.getSource().getClass().getName())) {
            // StatusConvert covers several status changes, and only the "disable" type has its
            // selection widened.
            String type = ((AbstractOperate)args.getSource()).getType();
            if ("disable".equals(type)) {
                args.setListSelectedData(this.disableOperation());
            }
        }

        // Reached only if the self-parent check did not cancel the operation.
        super.beforeDoOperation(args);
    }

    // 处理当前节点逻辑
    private void processCurrentNode(DynamicObject doj) {
        String number = doj.getString(NUMBER); //编码
        Object name = doj.get("name"); //名称
        int level = doj.getInt("level");  //级次
        Object parentId = doj.get("parent_id");  //上级
        Object parentLongName = doj.get("parent.fullname");
        // A parentLevel of 0 is treated later as "no usable parent level".
        int parentLevel = doj.getInt("parent.level");

        String longNumberDLM = getlongNumberDLM(doj);

        // 设置长编码
        if (StringUtils.isNotBlank(number)) {
            String parentLongNumber = doj.getString("parent.longnumber");
            if (StringUtils.isNotBlank(parentLongNumber)) {
                // Example: parent longnumber "01.02", delimiter "." and number "03" give
                // "01.02.03".
                doj.set(LONGNUMBER, parentLongNumber + longNumberDLM + number);
            } else {
                // 没有父节点信息使用number
                // 检查父节点是否存在
                if (parentId != null) {
                    // The parent is looked up in the same entity as the record, by parent_id.
                    QFilter filter = new QFilter("id", "=", parentId);
                    DynamicObject tempDoj = ORM.create().queryOne(doj.getDataEntityType().getName(), SELECT_FIELD, new QFilter[]{filter});
                    if (tempDoj != null) {
                        parentLongNumber = tempDoj.getString(LONGNUMBER);
                        parentLongName = tempDoj.get("fullname");
                        parentLevel = tempDoj.getInt("level");
                        if (StringUtils.isNotBlank(parentLongNumber)) {
                            doj.set(LONGNUMBER, parentLongNumber + longNumberDLM + number);
                        } else {
                            // The parent exists but has no longnumber, so the record's own number
                            // is used, as for a root.
                            doj.set(LONGNUMBER, number);
                        }
                    } else {
                        doj.set(LONGNUMBER, number);
                    }
                } else {
                    doj.set(LONGNUMBER, number);
                }
            }
        }

        // 设置全名
        if (name != null && StringUtils.isNotBlank(name.toString())) {
            Object currentName = doj.get("fullname");
            // The multilingual path prefixes each language of name with the parent's fullname in
            // that language, joined by the longnumber delimiter. A language with no parent text
            // keeps the plain name. Example: a parent with zh "A" and no en, and a name with zh
            // "B" and en "Bee", give zh "A.B" and en "Bee".
            if ((name instanceof ILocaleString) && (currentName instanceof ILocaleString)) {
                LocaleString newFullName = new LocaleString();
                for (Map.Entry<String, String> value : ((ILocaleString)name).entrySet()) {
                    String lcid = value.getKey();
                    String parentFullName = null;
                    if (parentLongName instanceof ILocaleString) {
                        parentFullName = ((ILocaleString)parentLongName).getItem(lcid);
                    }
                    if (StringUtils.isNotEmpty(parentFullName)) {
                        newFullName.setItem(lcid, parentFullName + longNumberDLM + value.getValue());
                    } else {
                        newFullName.setItem(value.getKey(), value.getValue());
                    }
                }
                doj.set("fullname", newFullName);
            } else {
                // The non-locale path joins the parent's text form, the delimiter and the name.
                if (parentLongName != null && StringUtils.isNotBlank(parentLongName.toString())) {
                    doj.set("fullname", parentLongName + longNumberDLM + name);
                } else {
                    doj.set("fullname", name.toString());
                }
            }
            // Flags fullname as changed in the object's last-dirty state, looked up by property
            // ordinal. This is skipped when the type has no fullname property.
            IDataEntityProperty fullNameProp = doj.getDataEntityType().getProperties().get("fullname");
            if (fullNameProp != null) {
                doj.getLastDirty().set(fullNameProp.getOrdinal(), true);
            }
        }

        // 设置级次
        if (parentLevel != 0) {
            doj.set("level", parentLevel + 1);
        } else if (doj.getDynamicObject(PARENT) == null) {
            doj.set("level", 1);  //上级为空
        } else {
            doj.set("level", level);  //上级为空
        }
    }

    /**
     * Returns the delimiter of the first ParentBasedataProp on the type, or "." when there is
     * none. It is used for longnumbers, fullnames and LIKE patterns alike.
     */
    private String getlongNumberDLM(DynamicObject doj) {

        String longNumberDLM = ".";

        IDataEntityType dataEntityType = doj.getDataEntityType();

        for (IDataEntityProperty dymProperty : dataEntityType.getProperties()) {

            if (dymProperty instanceof ParentBasedataProp) {
                longNumberDLM = ((ParentBasedataProp) dymProperty).getLongNumberDLM();
                break;
            }
        }

        return longNumberDLM;

    }

    /**
     * The contains check keeps each primary key once. The method returns null when
     * getChildrenDynamicObject does, which happens when there is no longnumber property.
     */
    private ListSelectedRowCollection deleteOperation() {
        ListSelectedRowCollection sortListSelectedRowCollection = null;
        BasedataEntityType entityType = (BasedataEntityType)this.getModel().getDataEntityType();
        String primaryKey = entityType.getPrimaryKey().getName();
        DynamicObjectCollection deleteCol = this.getChildrenDynamicObject(getModel().getDataEntity().getPkValue(), entityType);
        if (deleteCol != null) {
            sortListSelectedRowCollection = new ListSelectedRowCollection();

            for (DynamicObject dynamicObject : deleteCol) {
                ListSelectedRow rows = new ListSelectedRow(dynamicObject.get(primaryKey));
                if (!sortListSelectedRowCollection.contains(rows)) {
                    sortListSelectedRowCollection.add(rows);
                }
            }
        }

        return sortListSelectedRowCollection;
    }
    /**
     * Same as deleteOperation, except that only rows whose enable equals "1" are kept, so records
     * that are already disabled are left out of the selection.
     */
    private ListSelectedRowCollection disableOperation() {
        ListSelectedRowCollection sortListSelectedRowCollection = null;
        BasedataEntityType entityType = (BasedataEntityType)this.getModel().getDataEntityType();
        String primaryKey = entityType.getPrimaryKey().getName();
        DynamicObjectCollection disableCol = this.getChildrenDynamicObject(this.getModel().getDataEntity().getPkValue(), entityType);
        if (disableCol != null) {
            sortListSelectedRowCollection = new ListSelectedRowCollection();

            for (DynamicObject dynamicObject : disableCol) {
                ListSelectedRow rows = new ListSelectedRow(dynamicObject.get(primaryKey));
                if ("1".equals(dynamicObject.get("enable")) && !sortListSelectedRowCollection.contains(rows)) {
                    sortListSelectedRowCollection.add(rows);
                }
            }
        }
        return sortListSelectedRowCollection;
    }
    /**
     * Returns the record with this id plus every row whose longnumber starts with its longnumber
     * followed by the delimiter.
     * Returns null when the entity has no longnumber property.
     */
    public DynamicObjectCollection getChildrenDynamicObject(Object id, BasedataEntityType entityType) {
        // The number property name is only used in the column list of the second query.
        ORM orm = ORM.create();
        String number = entityType.getNumberProperty();
        if (entityType.getProperty(LONGNUMBER) != null) {
            String entityName = entityType.getName();
            String selectFields = "id,longnumber";
            String orderBy = "longnumber desc";
            // The first query loads just the record itself, with its id converted to the primary
            // key's database type.
            QFilter[] filters = new QFilter[]{new QFilter("id", "=", this.safeConvert(entityType, id))};
            DynamicObjectCollection collection = orm.query(entityName, selectFields, filters, orderBy);
            List<String> list = new ArrayList();

            for(int i = 0; i < collection.size(); ++i) {
                DynamicObject dynamicObject = collection.get(i);
                // Blank or null longnumbers are skipped, so the prefix filter is never built from
                // an empty string.
                if (dynamicObject.getString(LONGNUMBER) != null && !"".equals(dynamicObject.getString(LONGNUMBER).trim())) {
                    list.add(dynamicObject.getString(LONGNUMBER));
                }
            }

            // The second query also loads enable, which disableOperation reads.
            selectFields = "id,longnumber,parent.longnumber," + number + ",enable";
            QFilter baseQfilter = null;
            if (list.size() > 0) {
                // The delimiter comes from the model's data entity, not from the entityType
                // argument.
                String dlm = getlongNumberDLM(this.getModel().getDataEntity());
                baseQfilter = new QFilter(LONGNUMBER, "=", list.get(0));
                // Example: longnumber "01.02" with "." matches "01.02" itself or "01.02.%", but
                // not "01.020", because the delimiter is required after the prefix.
                baseQfilter.or(new QFilter(LONGNUMBER, "like", list.get(0) + dlm + "%"));
                for(int i = 1; i < list.size(); ++i) {
                    QFilter tempQfilter = new QFilter(LONGNUMBER, "like", list.get(i) + dlm + "%");
                    baseQfilter.or(new QFilter(LONGNUMBER, "=", list.get(i)));
                    baseQfilter.or(tempQfilter);
                }
            }
            if (baseQfilter == null) {
                // When no usable longnumber was found, the first query's rows are returned; these
                // hold only id and longnumber.
                return collection;
            }
            // Descending longnumber order puts a descendant such as "01.02.03" before its ancestor
            // "01.02".
            return orm.query(entityName, selectFields, new QFilter[]{baseQfilter}, orderBy);
        }

        return null;
    }

    /**
     * Converts value to the database type of the type's primary key. It returns the value
     * unchanged when the type or value is null or the type has no primary key.
     */
    private Object safeConvert(DynamicObjectType type, Object value) {
        if (null != type && null != value) {
            ISimpleProperty primaryKey = type.getPrimaryKey();
            if (null == primaryKey) {
                return value;
            } else {
                int dbType = primaryKey.getDbType();
                return DbTypeConverter.safeConvert(dbType, value);
            }
        } else {
            return value;
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        // Acts only when the parent property is a ParentBasedataProp and the item is bar_disable
        // or bar_delete. It cancels the click and asks for confirmation only if the current record
        // has at least one descendant; otherwise the click proceeds as usual.
        BasedataEntityType entityType = (BasedataEntityType)this.getModel().getDataEntityType();
        GroupProp prop = (GroupProp)entityType.getProperty(PARENT);
        if (prop instanceof ParentBasedataProp) {
            String propName = prop.getName();
            String entityName = prop.getEntityType().getName();
            String numberName = prop.getNumberProp();
            // A blank caption becomes "" so the message format never receives null.
            String listCaption = StringUtils.isBlank(getView().getFormShowParameter().getCaption()) ? "" : getView().getFormShowParameter().getCaption();
            if (evt.getItemKey().equals("bar_disable") || evt.getItemKey().equals("bar_delete")) {
                ORM orm = ORM.create();
                String selectField = "id," + prop.getEntityType().getNameProperty() + "," + propName + ".enable," + propName + "." + numberName + ",longnumber";
                DynamicObjectType dynamicObjectType = this.getModel().getDataEntity().getDynamicObjectType();
                Object pkValue = this.getModel().getDataEntity().getPkValue();
                QFilter q = new QFilter("id", "=", this.safeConvert(dynamicObjectType, pkValue));
                QFilter[] filters = new QFilter[]{q};
                // Reads the current record's longnumber, which is used to build the descendant
                // check below.
                DynamicObjectCollection dynamicObjectCollection = orm.query(prop.getBaseEntityId(), selectField, filters);

                Object[] longNumbers = new Object[dynamicObjectCollection.size()];
                DynamicObject doj;
                for(int i = 0; i < dynamicObjectCollection.size(); ++i) {
                    doj = dynamicObjectCollection.get(i);
                    longNumbers[i] = doj.get(LONGNUMBER);
                }

                if (longNumbers.length > 0) {
                    // Example: longnumber "01" with "." gives "01.%", which matches children but
                    // not the record itself, so a match means a descendant exists.
                    QFilter baseQfilter = new QFilter(LONGNUMBER, "like", longNumbers[0] + ((ParentBasedataProp)prop).getLongNumberDLM() + "%");

                    for(int i = 1; i < longNumbers.length; ++i) {
                        QFilter tempQfilter = new QFilter(LONGNUMBER, "like", longNumbers[i] + ((ParentBasedataProp)prop).getLongNumberDLM() + "%");
                        baseQfilter.or(tempQfilter);
                    }

                    // The click is cancelled only here; the operation is re-invoked later from
                    // confirmCallBack.
                    if (orm.exists(entityName, new QFilter[]{baseQfilter})) {
                        evt.setCancel(true);
                        if (evt.getItemKey().equals("bar_disable")) {
                            // The callback ids "disablebyall" and "delbyall" are routed by
                            // confirmCallBack.
                            this.getView().showConfirm(ResManager.loadKDString("禁用提示", "TemplateTreeBaseDataPlugin_2", BOS_FORM_BUSINESS, new Object[0]), String.format(ResManager.loadKDString("%1$s%2$s有下级，此次禁用将禁用基础资料及其所有下级基础资料，是否继续？", "TemplateTreeBaseDataPlugin_3", BOS_FORM_BUSINESS, new Object[0]), listCaption,  getModel().getDataEntity().get(NUMBER), listCaption), MessageBoxOptions.YesNo, null, new ConfirmCallBackListener("disablebyall", this));
                        } else if (evt.getItemKey().equals("bar_delete")) {
                            this.getView().showConfirm(ResManager.loadKDString("删除提示", "TemplateTreeBaseDataPlugin_4", BOS_FORM_BUSINESS, new Object[0]), String.format(ResManager.loadKDString("将删除本条数据及其下级基础资料，是否继续？", "TemplateTreeBaseDataPlugin_5", BOS_FORM_BUSINESS, new Object[0])), MessageBoxOptions.YesNo, null, new ConfirmCallBackListener("delbyall", this));
                        }
                    }
                }
            }

        }
    }

    /**
     * Dispatches by callback id; any other id is ignored.
     */
    public void confirmCallBack(MessageBoxClosedEvent event) {
        if ("delbyall".equals(event.getCallBackId())) {
            this.delete(event);
        } else if ("disablebyall".equals(event.getCallBackId())) {
            this.disable(event);
        } else if ("enablebyall".equals(event.getCallBackId())) {
            this.enable(event);
        }

    }

    /**
     * Only a Yes answer invokes "delete". The invoked operation passes through beforeDoOperation,
     * where descendants replace the selection, and a success message is shown afterwards.
     */
    public void delete(MessageBoxClosedEvent event) {
        if (event.getResult() == MessageBoxResult.Yes) {
            this.getView().invokeOperation("delete");
            this.getView().showMessage(ResManager.loadKDString("删除成功。", "TemplateTreeBaseDataPlugin_6", BOS_FORM_BUSINESS, new Object[0]));
        }

    }

    /**
     * Any answer other than Yes leaves the record unchanged.
     */
    public void disable(MessageBoxClosedEvent event) {
        if (event.getResult() == MessageBoxResult.Yes) {
            this.getView().invokeOperation("disable");
        }

    }

    /**
     * Like disable, but invokes "enable" on Yes.
     */
    public void enable(MessageBoxClosedEvent event) {
        if (event.getResult() == MessageBoxResult.Yes) {
            this.getView().invokeOperation("enable");
        }

    }
}
