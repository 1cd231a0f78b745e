/*
 * Tree-list plugin for base data grouped by a parent property. During initialize it hides the new,
 * edit and delete buttons for parent-based trees. It then rebuilds the tree filter: it replaces
 * any enable conditions with enable = "1" unless the list shows disabled data, and adds filters
 * from the entity's base data controllers. buildTreeListFilter appends the tree model's filters to
 * each tree build. Changing "iscontainnow" refilters the bill list to the current node and its
 * descendants, then refreshes it.
 */
package kd.bos.form.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.base.BasedataHelper;
import kd.bos.base.IBasedataController;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.IQuery;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.form.field.events.BasedataControllerSourceEnum;
import kd.bos.list.BillList;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.list.query.QueryFactory;
import kd.bos.mvc.list.TreeListModel;
import kd.bos.orm.query.QFilter;
import kd.bos.utils.DbTypeConverter;
import kd.sdk.annotation.SdkPublic;

/**
 * 
 * 树列表模板标准插件
 * 
 */
@SdkPublic
public class TemplateTreePlugin extends StandardTreeListPlugin implements IDataModelChangeListener {

    /**
     * Name of the enable property, which is also the property filtered on.
     */
    private static final String ENABLE = "enable";

    @Override
    public void initialize() {
        super.initialize();
        // Without a tree view, or with a model other than TreeListModel, the tree filter is left
        // as it is.
        ITreeListView treeView = this.getTreeListView();
        if (treeView != null) {
            ITreeModel treeModel = treeView.getTreeModel();
            if (treeModel instanceof TreeListModel) {
                if (treeModel.getGroupProp() instanceof ParentBasedataProp) {
                    this.hideToolBar();
                }

                TreeListModel treeListModel = (TreeListModel) treeModel;
                BasedataEntityType entityType = treeListModel.getGroupProp().getEntityType();
                IDataEntityProperty enableProp = entityType.findProperty(ENABLE);
                List<QFilter> qFilters = treeListModel.getTreeFilter();

                // Runs only when enable is a BillStatusProp. It drops null filters and any filter
                // on enable, then adds enable = "1" unless the list shows disabled data, so the
                // tree's enable condition follows the list setting.
                if (enableProp instanceof BillStatusProp) {
                    BillList billList = (BillList) this.getControl("billlistap");
                    qFilters = qFilters.stream().filter(f -> (f != null && !ENABLE.equals(f.getProperty())))
                            .collect(Collectors.toList());
                    if (!billList.isShowDisabledData()) {
                        QFilter qFilter = new QFilter(ENABLE, "=", "1");
                        qFilters.add(qFilter);
                    }
                }

                // Controllers need a ListShowParameter, so a new empty one is used when the view
                // was opened with another parameter type.
                ListShowParameter param = null;
                FormShowParameter parameter = getView().getFormShowParameter();
                if (parameter instanceof ListShowParameter) {
                    param = (ListShowParameter) parameter;
                } else {
                    param = new ListShowParameter();
                }

                BaseDataCustomControllerEvent event = new BaseDataCustomControllerEvent(this, param,
                        BasedataControllerSourceEnum.TREE);

                // Each controller adds its core filters to the event with TREE as the source, and
                // those filters are appended to the tree filter.
                List<IBasedataController> controllers =
                        BasedataHelper.createPlugin(entityType.getBasedataControllersProp());
                for (IBasedataController controller : controllers) {
                    controller.buildBaseDataCoreFilter(event);
                }
                if (!event.getQfilters().isEmpty()) {
                    qFilters.addAll(event.getQfilters());
                }

                // The adjusted list is written back to the tree model.
                treeListModel.setTreeFilter(qFilters);
            }
        }
    }

    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        // The base filters are built first, and the tree model's filters are then appended to
        // them.
        super.buildTreeListFilter(e);
        ITreeListView treeView = getTreeListView();
        if (treeView != null) {
            ITreeModel treeModel = treeView.getTreeModel();
            e.getFilters().addAll(treeModel.getTreeListFilter());
        }
    }

    private void hideToolBar() {
        this.getView().setVisible(false, new String[] {"btnnew", "btnedit", "btndel"});
    }

    public void propertyChanged(PropertyChangedArgs e) {
        // Reacts only to a single change of "iscontainnow".
        if (e.getProperty().getName().equals("iscontainnow") && e.getChangeSet().length == 1) {
            boolean isContainNow = (Boolean) e.getChangeSet()[0].getNewValue();
            if (this.getTreeListView().getTreeModel() != null) {
                Object nodeId = this.getTreeListView().getTreeModel().getCurrentNodeId();
                TreeNode rootNode = this.getTreeListView().getTreeModel().getRoot();
                if (nodeId != null && rootNode != null) {
                    GroupProp groupProp = this.getTreeListView().getTreeModel().getGroupProp();
                    TreeNode currentNode = rootNode.getTreeNode(nodeId.toString());
                    BillList billList = (BillList) this.getControl("billlistap");
                    List<QFilter> filters = new ArrayList();
                    if (groupProp != null) {
                        String groupName = groupProp.getName();
                        if (currentNode != null) {
                            // A node without a longnumber adds no group filter, so the list is
                            // refiltered with an empty filter list.
                            if (StringUtils.isNotBlank(currentNode.getLongNumber())) {
                                int dbType = groupProp.getDbType();
                                String longNumber = currentNode.getLongNumber();
                                IQuery query = QueryFactory.createQuery();
                                // Example: node 10 with descendants 11 and 12 gives a group in
                                // (10, 11, 12), with each id converted to the group property's
                                // database type.
                                List<String> idArrays = query.getChildsId(groupProp, longNumber);
                                List<Object> idList = new ArrayList<Object>(idArrays.size() + 1);
                                idList.add(DbTypeConverter.safeConvert(dbType, currentNode.getId()));
                                for (String id : idArrays) {
                                    idList.add(DbTypeConverter.safeConvert(dbType, id));
                                }
                                QFilter qFiter = new QFilter(groupName, "in", idList);
                                qFiter.or(new QFilter(groupName, "in", idList));
                                // When the contain-now option is on, the record whose id equals
                                // the node id is also matched.
                                if (isContainNow) {
                                    qFiter.or(new QFilter("id", "=",
                                            DbTypeConverter.safeConvert(dbType, currentNode.getId())));
                                }
                                filters.add(qFiter);
                            }
                            // Disabled data stays hidden when the isshowdisabled control is
                            // absent.
                            FieldEdit showDisabledDataEdit = (FieldEdit) this.getControl("isshowdisabled");
                            boolean showDisabledData = false;
                            if (showDisabledDataEdit != null) {
                                showDisabledData =
                                        (Boolean) showDisabledDataEdit.getModel().getValue("isshowdisabled");
                            }
                            billList.setShowDisabledData(showDisabledData);
                            billList.setQueryFilterParameter(new FilterParameter(filters, null));
                            boolean isF7 = false;
                            if (this.getView().getFormShowParameter() instanceof ListShowParameter) {
                                isF7 = ((ListShowParameter) this.getView().getFormShowParameter()).isLookUp();
                            }
                            // In lookup mode the current selection is kept; otherwise entry state
                            // and selection are cleared before the refresh.
                            if (!isF7) {
                                billList.clearEntryState();
                                billList.clearSelection();
                            }
                            billList.refresh();
                        }
                    }
                }

            }
        }
    }

}
