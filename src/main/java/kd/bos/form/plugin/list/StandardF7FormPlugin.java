/*
 * Runs a basic-data F7 selection list with a listbox switch between "All" and "My favorites",
 * buttons to add and remove favorites, and a show-disabled toggle. afterCreateNewData fills the
 * listbox and sets starting visibility. listboxClick sends each item to loadAllDatas or
 * loadUserFavoriteDatas, which swap buttons through hideOrShow, write page-cache flags and rebind
 * the list. The page cache is the shared state: ISQUERYUSERFAVORITE holds the current mode,
 * "dataIds" holds the JSON favorite ids that removeUserFavorites reads, and ISSHOWDISABLED
 * remembers the toggle. Favorites are keyed by current user id and bill form id through
 * buildUserFavorite.
 */
package kd.bos.form.plugin.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ListboxItem;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.QFilterDto;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.userconfig.UserFavorite;
import kd.bos.ext.form.control.Listbox;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ListboxClickListener;
import kd.bos.form.control.events.ListboxEvent;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.list.TreeListModel;
import kd.bos.orm.query.QFilter;
import kd.bos.userfavorite.UserFavoriteDAO;
import kd.sdk.annotation.SdkPublic;

/**
 * 基础资料F7标准插件
 */
@SdkPublic
public class StandardF7FormPlugin extends AbstractFormPlugin implements ListboxClickListener {
    /**
     * 全部按钮
     */
    private static final String ALL_BTN = "all_btn";

    /**
     * 我的收藏
     */
    private static final String USERFAVORITE_BTN = "userfavorite_btn";

    /**
     * 添加收藏按按钮
     */
    private static final String ADDFAVORITE_BTN = "addfavorite_btn";

    /**
     * 移除收藏按钮
     */
    private static final String REMOVEFAVORITE_BTN = "removefavorite_btn";

    /**
     * 是否查询用户收藏参数
     */
    private static final String ISQUERYUSERFAVORITE = "isQueryUserFavorite";

    /**
     * 列表标识
     */
    private static final String BILLLISTAP = "billlistap";

    /**
     * 禁用启用
     */
    private static final String ENABLE = "enable";

    /**
     * 启用禁用
     */
    private static final String ISSHOWDISABLED = "isshowdisabled";

    /**
     * 翻译资源包名
     */
    private static final String BOS_FORM_BUSINESS = "bos-form-business";

    /**
     * 单据状态
     */
    private static final String BILL_STATUS = "billstatus";

    /**
     * 源单选单过来的
     */
    private static final String KEY_CALL_FROM_REF_BILL_EDIT = "callFromRefBillEdit";

    /**
     * 注册侦听者
     *
     * @param e 事件参数
     */
    @Override
    public void registerListener(EventObject e) {
        // The "listboxap" control receives the All and My favorites items in afterCreateNewData;
        // registering here routes their clicks to listboxClick.
        Listbox listbox = this.getView().getControl("listboxap");
        listbox.addListboxClickListener(this);
        // Only these two button keys are registered, so click handles nothing else.
        this.addClickListeners(new String[]{ADDFAVORITE_BTN, REMOVEFAVORITE_BTN});
    }

    /**
     * 创建新模型模型后
     *
     * @param e 事件参数
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // Assumes the form was opened with a ListShowParameter; any other show parameter fails
        // this cast.
        ListShowParameter param = (ListShowParameter) this.getView().getFormShowParameter();
        IDataEntityProperty prop = this.getModel().getDataEntityType().findProperty(ISSHOWDISABLED);
        // When opened by a filter click and the form has the toggle field, disabled data starts
        // hidden, and the cache gets "false" so loadAllDatas can restore the same state later.
        if (prop != null && param.isF7ClickByFilter()) {
            this.getModel().setValue(ISSHOWDISABLED, false);
            this.getView().getPageCache().put(ISSHOWDISABLED, "false");
        }

        // The form opens in "all" mode, so only the add button stays visible, matching
        // hideOrShow(1).
        this.getView().setVisible(false, REMOVEFAVORITE_BTN);

        Listbox listbox = this.getView().getControl("listboxap");
        // The item ids ALL_BTN and USERFAVORITE_BTN are the values listboxClick switches on; "All"
        // is added first.
        List<ListboxItem> listboxItems = new ArrayList<>();
        ListboxItem node = new ListboxItem();
        node.setId(ALL_BTN);
        node.setContent(ResManager.loadKDString("全部", "StandardF7FormPlugin_0", BOS_FORM_BUSINESS));
        listboxItems.add(node);

        node = new ListboxItem();
        node.setId(USERFAVORITE_BTN);
        node.setContent(ResManager.loadKDString("我的收藏", "StandardF7FormPlugin_1", BOS_FORM_BUSINESS));
        listboxItems.add(node);
        listbox.addItems(listboxItems);

        if (prop != null) {
            FieldEdit control = getControl(ISSHOWDISABLED);
            if (control != null) {
                // For an F7 opened from a referencing bill the toggle is hidden; otherwise it is
                // kept and given a localized caption.
                if (isRefBillF7()) {
                    getView().setVisible(false, ISSHOWDISABLED);
                } else {
                    control.setCaption(new LocaleString(
                            ResManager.loadKDString("显示禁用", "StandardF7FormPlugin_8", BOS_FORM_BUSINESS)));
                }
            }
        }
    }

    /**
     * Click事件
     *
     * @param evt 事件参数
     */
    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        switch (control.getKey()) {
            case ADDFAVORITE_BTN:
                this.addUserFavorites();
                break;
            case REMOVEFAVORITE_BTN:
                this.removeUserFavorites();
                break;
            default:
                break;
        }
    }

    /**
     * 添加收藏
     */
    private void addUserFavorites() {
        BillList billList = this.getView().getControl("billlistap");
        ListSelectedRowCollection collection = billList.getSelectedRows();
        // An empty selection only shows a tip; nothing is counted or written.
        if (collection.isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("请至少选择一条数据。",
                    "StandardF7FormPlugin_2", BOS_FORM_BUSINESS));
            return;
        }

        UserFavoriteDAO favoriteDAO = new UserFavoriteDAO();
        // Status 0 with no data id gives a template that matches all favorites of this user for
        // this form, used here for counting.
        UserFavorite temp = this.buildUserFavorite(0, null);
        int total = favoriteDAO.countUserFavorite(temp);
        // Only the stored count is compared with the 1000 cap, so with 999 stored a batch of any
        // size still reaches addUserFavorites, which is also passed total.
        if (total >= 1000) {
            this.getView().showTipNotification(ResManager.loadKDString("您的收藏已达上限，请取消部分收藏后再试。",
                    "StandardF7FormPlugin_3",
                    BOS_FORM_BUSINESS));
            return;
        }

        List<UserFavorite> list = new ArrayList<>();
        // Rows are deduplicated by primary key: a selection with keys 5, 5, 7 builds two
        // favorites.
        Set<Object> idSets = new HashSet<>(collection.size());
        for (ListSelectedRow row : collection) {
            if (idSets.contains(row.getPrimaryKeyValue())) {
                continue;
            }
            UserFavorite userFavorite = this.buildUserFavorite(0, String.valueOf(row.getPrimaryKeyValue()));
            list.add(userFavorite);
            idSets.add(row.getPrimaryKeyValue());
        }

        // After the insert the full id list is reloaded into "dataIds", so a later removal sees
        // the new favorites.
        int count = favoriteDAO.addUserFavorites(list, total);
        UserFavorite userFavorite = this.buildUserFavorite(0, null);
        List<String> ids = favoriteDAO.getUserFavoriteData(userFavorite);
        this.getView().getPageCache().put("dataIds", SerializationUtils.toJsonString(ids));
        // Equal or zero counts get the plain success text; otherwise the reported count is shown,
        // e.g. 3 of 5 gives "成功收藏3条数据".
        if (count == list.size() || count == 0) {
            this.getView().showSuccessNotification(ResManager.loadKDString("收藏成功。",
                    "StandardF7FormPlugin_4",
                    BOS_FORM_BUSINESS));
        } else {
            this.getView().showSuccessNotification(String.format(
                    ResManager.loadKDString("成功收藏%s条数据。", "StandardF7FormPlugin_5", BOS_FORM_BUSINESS),
                    count));
        }
    }

    /**
     * 取消收藏
     */
    private void removeUserFavorites() {
        List<String> dataIds = SerializationUtils.fromJsonStringToList(this.getPageCache().get("dataIds"), String.class);
        BillList billList = this.getView().getControl("billlistap");
        ListSelectedRowCollection collection = billList.getSelectedRows();
        if (collection.isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("请至少选择一条数据。",
                    "StandardF7FormPlugin_2", BOS_FORM_BUSINESS));
            return;
        }

        List<String> fids = new ArrayList<>();
        int idCounts = 0;
        // Every selected id goes into fids, but idCounts only counts ids in the cached favorites:
        // selecting 1, 2, 3 with cache [2] gives idCounts 1 and fids [1, 2, 3].
        for (ListSelectedRow row : collection) {
            String id = row.getPrimaryKeyValue().toString();
            if (dataIds.contains(id)) {
                idCounts++;
            }
            fids.add(id);
        }

        // If none of the selected rows are cached favorites, the same tip as for an empty
        // selection is shown and nothing is removed.
        if (idCounts == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请至少选择一条数据。",
                    "StandardF7FormPlugin_2", BOS_FORM_BUSINESS));
            return;
        }

        UserFavoriteDAO favoriteDAO = new UserFavoriteDAO();
        ListShowParameter param = (ListShowParameter) this.getView().getFormShowParameter();
        // Loads the stored favorite records for this user, form and selected ids, then passes
        // exactly those records to removeUserFavorites.
        List<UserFavorite> list = favoriteDAO.getUserFavorites(Long.parseLong(RequestContext.get().getUserId()), param.getBillFormId(), fids);
        favoriteDAO.removeUserFavorites(list);

        UserFavorite userFavorite = this.buildUserFavorite(0, null);
        List<String> ids = favoriteDAO.getUserFavoriteData(userFavorite);
        // The view stays in favorites mode; the cached ids are refreshed before the rebind below.
        this.getView().getPageCache().put(ISQUERYUSERFAVORITE, "true");
        this.getView().getPageCache().put("dataIds", SerializationUtils.toJsonString(ids));

        billList.bindData(null);
        // Single-select lists drop their selection after the rebind; multi-select lists keep it.
        if (!param.isMultiSelect()) {
            billList.clearSelection();
        }
        this.getView().showSuccessNotification(ResManager.loadKDString("收藏已取消。", "StandardF7FormPlugin_7", BOS_FORM_BUSINESS));
    }

    /**
     * 加载全部数据
     */
    private void loadAllDatas() {
        // Flag 1 puts the buttons and the tree split into "all" mode.
        this.hideOrShow(1);
        ListShowParameter param = (ListShowParameter) this.getView().getFormShowParameter();
        IDataEntityProperty prop = this.getModel().getDataEntityType().findProperty(ISSHOWDISABLED);
        // The toggle value is restored from the cache between beginInit and endInit, the model's
        // initialization bracket, rather than set as an ordinary edit.
        if (prop != null && param.isF7ClickByFilter()) {
            this.getView().setVisible(true, ISSHOWDISABLED);
            String value = this.getView().getPageCache().get(ISSHOWDISABLED);
            this.getModel().beginInit();
            if ("true".equals(value)) {
                this.getModel().setValue(ISSHOWDISABLED, true);
            } else {
                this.getModel().setValue(ISSHOWDISABLED, false);
            }
            this.getModel().endInit();
        }

        // Marks the page as not in favorites mode before the list is rebound.
        this.getView().getPageCache().put(ISQUERYUSERFAVORITE, "false");
        BillList billList = this.getView().getControl("billlistap");
        billList.bindData(null);
        if (!param.isMultiSelect()) {
            billList.clearSelection();
        }
    }

    /**
     * 加载我的收藏中的数据
     */
    private void loadUserFavoriteDatas() {
        // Flag 2 puts the buttons and the tree split into favorites mode.
        this.hideOrShow(2);
        ListShowParameter param = (ListShowParameter) this.getView().getFormShowParameter();
        UserFavoriteDAO favoriteDAO = new UserFavoriteDAO();
        UserFavorite userFavorite = this.buildUserFavorite(0, null);
        // The favorite ids are reloaded on each entry to this mode, because removeUserFavorites
        // checks selections against "dataIds".
        List<String> ids = favoriteDAO.getUserFavoriteData(userFavorite);
        this.getView().getPageCache().put(ISQUERYUSERFAVORITE, "true");
        this.getView().getPageCache().put("dataIds", SerializationUtils.toJsonString(ids));

        BillList billList = this.getView().getControl("billlistap");
        billList.bindData(null);
        if (!param.isMultiSelect()) {
            billList.clearSelection();
        }
    }

    /**
     * 隐藏按钮
     */
    private void hideOrShow(int flag) {
        // Flag 1 shows add and hides remove and gives the tree panel 200px; flag 2 does the
        // reverse and collapses the panel to 0%; any other value changes nothing.
        if (flag == 1) {
            this.getView().setVisible(true, ADDFAVORITE_BTN);
            this.getView().setVisible(false, REMOVEFAVORITE_BTN);
            // Assumes the view is a ListView; the split width is only changed when a tree view
            // exists.
            ListView listView = (ListView) this.getView();
            // 如果存在树视图
            if (listView.getTreeListView() != null) {
                Map<String, Object> splitProps = new HashMap<>(1);
                splitProps.put("splitPosition", "200px");
                this.getView().updateControlMetadata("splitcontainerap", splitProps);
            }
        } else if (flag == 2) {
            this.getView().setVisible(false, ADDFAVORITE_BTN);
            this.getView().setVisible(true, REMOVEFAVORITE_BTN);
            ListView listView = (ListView) this.getView();
            // 如果存在树视图
            if (listView.getTreeListView() != null) {
                Map<String, Object> splitProps = new HashMap<>(1);
                splitProps.put("splitPosition", "0%");
                this.getView().updateControlMetadata("splitcontainerap", splitProps);
            }
        }
    }

    /**
     * 构建UserFavorite
     *
     * @param status 状态
     * @param dataId 数据Id
     * @return UserFavorite
     */
    private UserFavorite buildUserFavorite(int status, String dataId) {
        // Every caller in this class passes status 0.
        UserFavorite userFavorite = new UserFavorite();
        // The user id string from the request context is parsed as a long; a non-numeric id throws
        // NumberFormatException.
        long userId = Long.parseLong(RequestContext.get().getUserId());
        ListShowParameter param = (ListShowParameter) this.getView().getFormShowParameter();
        userFavorite.setUserId(userId);
        userFavorite.setBinddingNum(param.getBillFormId());
        userFavorite.setStatus(status);
        // A blank dataId leaves the data id unset, which turns the object into a template for the
        // whole user and form.
        if (!StringUtils.isBlank(dataId)) {
            userFavorite.setDataId(dataId);
        }
        return userFavorite;
    }

    /**
     * 列表点击事件
     *
     * @param event ListboxEvent
     */
    public void listboxClick(ListboxEvent event) {
        // Unknown item ids fall through and leave the list unchanged.
        switch (event.getItemId()) {
            case ALL_BTN:
                this.loadAllDatas();
                break;
            case USERFAVORITE_BTN:
                this.loadUserFavoriteDatas();
                break;
            default:
                break;
        }
    }

    /**
     * 属性值改变事件
     *
     * @param e PropertyChangedArgs
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only the first entry of the change set is read.
        ChangeData changeData = e.getChangeSet()[0];
        Object newdata = changeData.getNewValue();
        String field = e.getProperty().getName();
        if (ISSHOWDISABLED.equals(field)) {
            BillList billList = this.getView().getControl("billlistap");
            // The toggle only affects the list when the entity's enable property is a
            // BillStatusProp; otherwise only the model value changes.
            IDataEntityProperty enableProp = billList.getEntityType().findProperty(ENABLE);
            if (enableProp instanceof BillStatusProp) {
                if ((boolean) newdata) {
                    billList.setShowDisabledData(true);
                } else {
                    billList.setShowDisabledData(false);
                }
                // Stores "true" or "false" in the cache so loadAllDatas can restore the toggle
                // after a mode switch.
                this.getView().getPageCache().put(ISSHOWDISABLED, newdata.toString());
                billList.bindData(null);
                refreshTree(newdata);
            }
        }
    }

    /**
     * Rebuilds the tree filter from the cached "treeFilter" JSON. For example, cached filters [a,
     * enable=1] give [a] when newdata is true and [a, enable=1] when it is false.
     */
    private void refreshTree(Object newdata) {
        IListView listView = null;
        // Views that are not IListView, or that have no tree, skip the tree refresh.
        if (getView() instanceof IListView) {
            listView = (IListView) getView();
        }
        if (listView != null && listView.getTreeListView() != null) {
            ITreeListView treeListView = listView.getTreeListView();
            TreeListModel treeListModel = (TreeListModel) treeListView.getTreeModel();
            IPageCache pageCache = this.getView().getService(IPageCache.class);
            String treeFilterStr = pageCache.get("treeFilter");
            List<QFilter> qFilters = new ArrayList<QFilter>(10);
            if (!StringUtils.isBlank(treeFilterStr)) {
                List<QFilterDto> qFilterDto = SerializationUtils.fromJsonStringToList(treeFilterStr, QFilterDto.class);
                for (QFilterDto filterDto : qFilterDto) {
                    qFilters.add(QFilter.fromSerializedString(filterDto.getFilter()));
                }
                // Existing enable filters are dropped first, so repeated toggling never stacks
                // more than one enable condition.
                qFilters = qFilters.stream().filter(f -> !ENABLE.equals(f.getProperty())).collect(Collectors.toList());
            }
            // Hiding disabled data adds enable = "1"; showing it adds no enable filter.
            if (!((boolean) newdata)) {
                QFilter qFilter = new QFilter(ENABLE, "=", "1");
                qFilters.add(qFilter);
            }
            treeListModel.setTreeFilter(qFilters);
            treeListView.refreshTreeView();
        }
    }

    /**
     * 是否是源单选单的基础资料F7界面
     *
     * @return true为是, false为否
     */
    private boolean isRefBillF7() {
        // The custom parameter is read through toString, so Boolean true and the string "true"
        // (any case) both count; an absent parameter gives false.
        Object callFromObj = getView().getFormShowParameter().getCustomParam(KEY_CALL_FROM_REF_BILL_EDIT);
        return callFromObj != null && Boolean.parseBoolean(callFromObj.toString());
    }
}
