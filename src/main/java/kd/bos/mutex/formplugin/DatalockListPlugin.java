/*
 * Lists data-lock records and lets the user release them, reading the records either through the
 * default list query or from the distributed cache. Toolbar clicks put flags in the page cache and
 * model (releaseDirtyData, loadredismutex). The inner list data provider reads these flags in
 * getData to pick the source. When it loads from the cache, queryRedisPageData writes a row-id
 * mapping (idDataMapping) and the isRedisData flag. afterBindData then picks which delete button
 * to show, and the cache-delete button reads the row-id mapping to know which lock each selected
 * row stands for.
 */
package kd.bos.mutex.formplugin;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.filter.events.CloseQueryByOrEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.PagerClickEvent;
import kd.bos.form.events.PagerClickListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.lang.Lang;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.mutex.DataMutex;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DatalockListPlugin extends AbstractListPlugin implements PagerClickListener {

    private static final Log log = LogFactory.getLog(DatalockListPlugin.class);

    private static final String BOS_FORM_BUSINESS = "bos-form-business";

    private static final String KEY_BTN_DELETE = "btn_delete";

    private static final String KEY_BTN_REFLESH = "btn_reflesh";

    private static final String KEY_BILLLISTAP = "billlistap";

    private static final String BTN_DELETEREDISDATA = "btn_deleteredisdata";

    private static final String KEY_OPERATION = "operationkey";

    private static final String KEY_ENTITY_KEY = "entitykey";

    private static final String KEY_ENTITYKEY_NUMBER = "entitykey.number";

    private static final String KEY_ENTITY_KEY_ID = "entitykey.id";

    private static final String KEY_OBJECTID = "objectid";

    private static final String KEY_BIZOBJECT_NAME = "objectname";

    private static final String KEY_CLIENT = "client";

    private static final String CREATE_TIME = "createtime";

    private static final String FORMID_BOS_MYDATALOCK = "bos_mydatalock";

    private static final String FORMID_BOS_DATALOCK = "bos_datalock";

    /**
     * Model context variable; when true, the list data provider builds rows from the distributed
     * cache instead of the database query.
     */
    private static final String LOADREDISMUTEX = "loadredismutex";

    /**
     * Page-cache flag; while it reads "true", the next cache load removes dirty entries from the
     * cache instead of showing them. queryRedisPageData removes the flag afterwards.
     */
    private static final String RELEASEDIRTYDATA = "releaseDirtyData";

    private static final String IDDATAMAPPING = "idDataMapping";

    private static final String FILTER = "filter";

    /**
     * Page-cache key whose numeric value, when present, overrides the total row count reported by
     * the list data provider.
     */
    private static final String DATACOUNT = "dataCount";

    /**
     * Page-cache flag telling afterBindData whether the rows on screen came from the cache, which
     * decides the visible delete button.
     */
    private static final String ISREDISDATA = "isRedisData";

    // 操作行互斥数据基本字段
    final static String MUTEX_DATA_OBJID = "dataObjId";

    /**
     * These key names label the entries of the release-parameter maps built by getAbnormalDataLock
     * and getMutexDataNew. The maps are then passed to DataMutex.batchRelease, so the names must
     * match what batchRelease expects.
     */
    final static String MUTEX_GROUP_ID = "groupId";

    final static String MUTEX_ENTITY_KEY = "entityKey";

    final static String MUTEX_OPERATION_KEY = "operationKey";

    /**
     * Takes over the "delete" operation. It reads the selected lock-table ids, looks up each
     * lock's entity, operation, object and group, and releases them through DataMutex. It reports
     * how many releases failed, then cancels the operation so the standard delete never runs.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        if (operate.getOperateKey().equals("delete")) {
            ListSelectedRowCollection listSelectedData = args.getListSelectedData();
            List<Long> idList = new ArrayList<>(listSelectedData.size());
            for (int i = 0; i < listSelectedData.size(); i++) {
                ListSelectedRow row = listSelectedData.get(i);
                // Primary keys go through their string form into Long; a key that is not a whole
                // number throws NumberFormatException here, before any lock is released.
                idList.add(Long.valueOf(String.valueOf(row.getPrimaryKeyValue())));
            }
            // Both steps are static helpers: the table rows are turned into release-parameter
            // maps, and releaseDataMutex returns the object ids whose release returned false.
            List<Map<String, Object>> lockInfo = getAbnormalDataLock(idList);
            List<String> notDeleteData = releaseDataMutex(lockInfo);
            if (CollectionUtils.isEmpty(notDeleteData)) {
                getView().showSuccessNotification(ResManager.loadKDString("删除成功",
                        "DatalockListPlugin_11", BOS_FORM_BUSINESS));
            } else {
                log.warn("failed to delete mutex data from redis, dataids:{}",
                        Arrays.toString(notDeleteData.toArray()));
                // A partial failure is still shown as a success-style notification, carrying the
                // failed count, for example "2" when two of five releases returned false.
                getView().showSuccessNotification(
                        String.format(ResManager.loadKDString("共有%s条数据删除失败，请稍后重试。",
                                "DatalockListPlugin_16", BOS_FORM_BUSINESS), notDeleteData.size()));
            }

            // Cancelling stops the framework's own delete of the table rows. The list is then
            // cleared and refreshed so released locks that no longer appear drop out of view.
            args.setCancel(true);
            BillList billList = (BillList) getView().getControl(KEY_BILLLISTAP);
            billList.clearSelection();
            billList.refresh();
        }

    }

    /**
     * Wraps any exception into a KDException with error code MUTEX_REQUIRE_ERROR, appending the
     * original message to the localized text.
     */
    private void throwException(Exception e) throws KDException {
        ErrorCode ec = new ErrorCode("MUTEX_REQUIRE_ERROR", String
                .format(ResManager.loadKDString("释放数据对象互斥锁出错.%s", "DatalockListPlugin_2", BOS_FORM_BUSINESS),
                        e.getMessage()));
        throw new KDException(e, ec, new Object[0]);
    }

    /**
     * Handles three toolbar buttons. Refresh rebuilds the locks through DataMutex; cache-delete
     * force-releases the selected cache rows; load-cache switches the list to the cache source.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemkey = evt.getItemKey();
        BillList billList = (BillList) getView().getControl(KEY_BILLLISTAP);
        if (KEY_BTN_REFLESH.equalsIgnoreCase(itemkey)) {
            // try-with-resources closes the DataMutex; an IOException from it becomes a
            // KDException through throwException, so the flag and refresh below are skipped.
            try (DataMutex dataMutex = DataMutex.create()) {
                dataMutex.refreshLocks();
            } catch (IOException e) {
                throwException(e);
            }
            // 标记在下次加载时清理脏数据
            getPageCache().put(RELEASEDIRTYDATA, "true");
            billList.clearSelection();
            billList.refresh();
        } else if (BTN_DELETEREDISDATA.equals(itemkey)) {
            ListSelectedRowCollection rows = billList.getSelectedRows();
            if (rows.isEmpty()) {
                getView().showTipNotification(ResManager.loadKDString("未选中数据.", "DatalockListPlugin_12", BOS_FORM_BUSINESS));
                return;
            }
            // Rows from the cache have positional ids, so the lock behind each selected row is
            // recovered from the idDataMapping JSON written by the last cache load. A missing
            // mapping means an empty map, and every row is skipped.
            DataMutex mutex = DataMutex.create();
            String idDatas = getPageCache().get(IDDATAMAPPING);
            Map<String, String> idData = idDatas == null ? new HashMap<>(0) : (Map<String, String>) SerializationUtils.fromJsonString(idDatas, Map.class);
            boolean needReflesh = false;
            for (ListSelectedRow row : rows) {
                String id = row.getPrimaryKeyValue().toString();
                if (idData.get(id) == null)
                    continue;
                // The packed value is "entityKey@@groupId@@objId@@opKey". forcerelease receives
                // objId, entityKey and opKey in that order; the second part is not used here. For
                // example, "bd_material@@groupId@@1001@@save" calls forcerelease("1001",
                // "bd_material", "save").
                String[] info = idData.get(id).split("@@");
                // String.split drops trailing empty strings, so an empty opKey leaves three parts
                // and the row is reported as not existing.
                if (info.length == 4) {
                    // 数据脏数据这里要强制删除
                    mutex.forcerelease(info[2], info[0], info[3]);
                    needReflesh = true;
                } else {
                    getView().showErrorNotification(ResManager.loadKDString("删除失败,数据不存在.", "DatalockListPlugin_13", BOS_FORM_BUSINESS));
                }
                // Once one row has been released, the list is reloaded from the cache after that
                // row and after each later row in the loop.
                if (needReflesh) {
                    reLoadRedisData();
                }
            }
        } else if ("btn_loadredisdata".equals(itemkey)) {
            reLoadRedisData();
        }
    }

    /**
     * Switches the provider to the cache source for the next getData and asks that load to purge
     * dirty entries, then refreshes the list so the load happens at once.
     */
    private void reLoadRedisData() {
        BillList billList = (BillList) getView().getControl(KEY_BILLLISTAP);
        getModel().putContextVariable(LOADREDISMUTEX, true);
        getPageCache().put(RELEASEDIRTYDATA, "true");
        billList.clearSelection();
        billList.refresh();
    }

    /**
     * Lets the user search by bill number instead of raw object id. When an object-id filter value
     * is given, the entity number must also be given, and the entity-number filter must use
     * compare code "67". The object-id filter values are then rewritten to matching primary keys.
     */
    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        Object objectId = args.getFilterValue(KEY_OBJECTID);
        if (objectId == null || StringUtils.isBlank(objectId.toString())) {
            return;
        }
        Object entityNumber = args.getFilterValue(KEY_ENTITYKEY_NUMBER);
        if (entityNumber == null || StringUtils.isBlank(entityNumber.toString())) {
            throw new KDBizException(ResManager.loadKDString("请先录入“对象类型.编码”。", "DatalockListPlugin_17", BOS_FORM_BUSINESS));
        }
        // Each scheme filter is a map whose "FieldName", "Compare" and "Value" entries are lists;
        // only the first FieldName element is checked to find the two filters.
        List<Map<String, List<Object>>> schemeFilters = (List<Map<String, List<Object>>>) args.getFilterValues().get("schemefilter");
        Map<String, List<Object>> objectNameQFilter = new HashMap<>(6);
        Map<String, List<Object>> entityNumberQFilter = new HashMap<>(6);
        for (Map<String, List<Object>> schemeFilter : schemeFilters) {
            if (KEY_OBJECTID.equals(schemeFilter.get("FieldName").get(0))) {
                objectNameQFilter = schemeFilter;
            } else if (KEY_ENTITYKEY_NUMBER.equals(schemeFilter.get("FieldName").get(0))) {
                entityNumberQFilter = schemeFilter;
            }
        }
        // The compare-code check runs only when an entity-number scheme filter was found;
        // otherwise the map is the empty placeholder.
        if (!CollectionUtils.isEmpty(entityNumberQFilter)
                && !"67".equals(entityNumberQFilter.get("Compare").get(0))) {
            throw new KDBizException(ResManager.loadKDString("“对象类型.编码”只支持“等于”比较符。", "DatalockListPlugin_18", BOS_FORM_BUSINESS));
        }
        // When no object-id scheme filter was found, the placeholder map is the one edited, so the
        // search filters stay unchanged.
        parseSchemeQFilter(entityNumber, objectId, objectNameQFilter);
    }

    /**
     * Replaces the object-id filter's "Value" list with the primary keys of bills whose
     * bill-number field equals the entered value. The search then matches lock records by object
     * id while the user typed a bill number.
     */
    private void parseSchemeQFilter(Object entityNumber, Object objectId, Map<String, List<Object>> objectNameQFilter) {
        // An entity number that has no metadata id returns early, so the entered value is still
        // compared against object ids as typed.
        String id = MetadataDao.getIdByNumber(String.valueOf(entityNumber), MetaCategory.Entity);
        if (StringUtils.isBlank(id)) {
            return;
        }
        MainEntityType dataEntity = EntityMetadataCache.getDataEntityType(String.valueOf(entityNumber));
        if (dataEntity instanceof BillEntityType) {
            BillEntityType entityType = (BillEntityType) dataEntity;
            if (StringUtils.isBlank(entityType.getBillNo())) {
                return;
            }
            // Only id and the bill-number field are loaded. For example, entering "PO-001" for an
            // entity where that bill has primary key 123 turns the filter value into ["123"].
            DynamicObject[] dynamicObjects =
                    BusinessDataServiceHelper.load(dataEntity.getName(), "id," + entityType.getBillNo(), new QFilter[] {new QFilter(entityType.getBillNo(), "=", objectId)});
            List<Object> data = new ArrayList<Object>(dynamicObjects.length);
            for (DynamicObject obj : dynamicObjects) {
                data.add(obj.getPkValue().toString());
            }
            // The scheme filter map is edited in place; when no bill matches, the value list
            // becomes empty.
            objectNameQFilter.put("Value", data);
        }

    }

    @Override
    public void filterContainerAfterSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerAfterSearchClick(args);
    }

    /**
     * Replaces the default provider so each page gets display names and operation names filled in,
     * and so it can be served from the cache.
     */
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        args.setListDataProvider(new DatalockListDataProviderImpl());
    }

    /**
     * Non-static inner class, because it reads the plugin's page cache and model to pick its data
     * source and count.
     */
    class DatalockListDataProviderImpl extends ListDataProvider {

        /**
         * Builds a map from entity number to (primary key string to bill number) for rows with no
         * object name. Object ids are grouped per bill entity that has a bill-number field, and
         * each entity is queried once with an "in" filter.
         */
        private Map<String, Map<String, Object>> getBillNoData(DynamicObjectCollection lockinfos) {
            Map<String, List<Object>> pkIdsByEntity = new HashMap<>();
            Map<String, Map<String, Object>> returnData = new HashMap<>(lockinfos.size());
            for (DynamicObject row : lockinfos) {
                if (StringUtils.isNotBlank(row.getString(KEY_BIZOBJECT_NAME))) {
                    continue;
                }
                String entityNumber = row.getString(KEY_ENTITYKEY_NUMBER);
                if (StringUtils.isBlank(entityNumber)) {
                    continue;
                }
                Object lockObjectPkId = row.get(KEY_OBJECTID);
                try {
                    MainEntityType lockEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
                    if (!(lockEntityType instanceof BillEntityType)) {
                        continue;
                    }
                    BillEntityType lockBillDT = (BillEntityType) lockEntityType;
                    if (StringUtils.isBlank(lockBillDT.getBillNo())) {
                        continue;
                    }
                    // Converts the id to Long when the entity's primary key column is BIGINT, so
                    // the "in" filter compares values of the key's type.
                    if (lockEntityType.getPrimaryKey().getDbType() == Types.BIGINT) {
                        lockObjectPkId = Long.parseLong(String.valueOf(lockObjectPkId));
                    }

                    pkIdsByEntity.putIfAbsent(entityNumber, new ArrayList<>());
                    pkIdsByEntity.get(entityNumber).add(lockObjectPkId);
                } catch (Exception e) {
                    continue;
                }
            }
            // The cast holds because only entities that passed the BillEntityType check above were
            // put in the map.
            for (Map.Entry<String, List<Object>> it : pkIdsByEntity.entrySet()) {
                BillEntityType lockBillDT = (BillEntityType) EntityMetadataCache.getDataEntityType(it.getKey());
                DynamicObject[] objs = BusinessDataServiceHelper.load(it.getKey(), "id," + lockBillDT.getBillNo(),
                        new QFilter[] {new QFilter("id", "in", it.getValue().toArray())});
                Map<String, Object> data = new HashMap<>(objs.length);
                for (DynamicObject obj : objs) {
                    Object billNo = obj.get(lockBillDT.getBillNo());
                    // Blank bill numbers are left out, so getData falls back to the raw object id
                    // for those rows.
                    if (billNo == null || StringUtils.isBlank(String.valueOf(billNo))) {
                        continue;
                    }
                    data.put(obj.getPkValue().toString(), billNo);
                }
                returnData.put(it.getKey(), data);
            }
            return returnData;
        }

        /**
         * Gets the page either from the cache (start and limit are not applied) or from the
         * default query. Blank object names are filled with bill numbers, or with the object id
         * when no bill number is found, and operation keys become localized operation names.
         */
        @Override
        public DynamicObjectCollection getData(int start, int limit) {
            DynamicObjectCollection lockInFos;
            // The source follows the loadredismutex context variable set by reLoadRedisData.
            if (isRedisDataProvider()) {
                lockInFos = queryRedisPageData();
            } else {
                lockInFos = super.getData(start, limit);
            }
            Map<String, Map<String, Object>> billNumMaping = getBillNoData(lockInFos);
            for (int i = 0; i < lockInFos.size(); i++) {
                DynamicObject lockInfo = lockInFos.get(i);
                String entityNumber = lockInfo.getString(KEY_ENTITYKEY_NUMBER);
                String lockObjectPkId = lockInfo.getString(KEY_OBJECTID);
                if (StringUtils.isBlank(lockInfo.getString(KEY_BIZOBJECT_NAME))) {
                    Map<String, Object> dataMap = billNumMaping.get(entityNumber);
                    if (dataMap == null) {
                        lockInfo.set(KEY_BIZOBJECT_NAME, lockObjectPkId);
                    } else {
                        lockInfo.set(KEY_BIZOBJECT_NAME,
                                String.valueOf(dataMap.getOrDefault(lockObjectPkId, lockObjectPkId)));
                    }
                }
                String lockOperation = lockInfo.getString(KEY_OPERATION);
                // getOperationName already catches its own failures; this catch adds the same
                // "business lock" fallback around it.
                try {
                    lockOperation = getOperationName(entityNumber, lockOperation);
                } catch (Exception e) {
                    lockOperation = String.format(ResManager.loadKDString("业务锁---%s", "DatalockListPlugin_9", BOS_FORM_BUSINESS), lockOperation);
                }
                lockInfo.set(KEY_OPERATION, lockOperation);
            }
            // The query result count is set to the size of the returned collection, for either
            // source.
            this.getQueryResult().setDataCount(lockInFos.size());
            this.getQueryResult().setCollection(lockInFos);
            return lockInFos;
        }

        /**
         * A numeric dataCount in the page cache takes precedence; a non-numeric value throws
         * NumberFormatException.
         */
        @Override
        public int getRealCount() {
            String dataCount = getPageCache().get(DATACOUNT);
            if (StringUtils.isNotBlank(dataCount)) {
                return Integer.parseInt(dataCount);
            }
            return super.getRealCount();
        }

    }

    /**
     * Turns the page-cached filter JSON into "like %value%" filters, for example {"client":"web"}
     * into client like "%web%". When the list form is bos_mydatalock it adds a filter on the
     * current user id.
     */
    private QFilter[] getQfilter() {
        String filterJson = getPageCache().get(FILTER);
        List<QFilter> filter = new ArrayList<QFilter>();
        if (filterJson != null) {
            Map<String, String> map = (Map<String, String>) SerializationUtils.fromJsonString(filterJson, HashMap.class);
            for (Map.Entry<String, String> entry : map.entrySet()) {
                filter.add(new QFilter(entry.getKey(), "like", "%" + entry.getValue() + "%"));
            }
        }
        ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();
        String billFormId = listShowParameter.getBillFormId();
        if (FORMID_BOS_MYDATALOCK.equals(billFormId)) {
            String currUserId = RequestContext.get().getUserId();
            filter.add(new QFilter("user.id", "=", currUserId));
        }
        return filter.toArray(new QFilter[filter.size()]);
    }

    /**
     * Looks up the operation's name map in entity metadata and picks the entry for the current
     * locale string. It returns null when that locale has no entry, and returns "business
     * lock---opKey" text when the lookup throws.
     */
    private String getOperationName(String formId, String opKey) {
        try {
            Map<String, Object> opMap = EntityMetadataCache.getDataEntityOperate(formId, opKey);
            @SuppressWarnings("unchecked")
            Map<String, String> map = (Map<String, String>) opMap.get("name");
            return map.get(Lang.get().getLocale().toString());
        } catch (Exception e) {
            return String.format(ResManager.loadKDString("业务锁---%s", "DatalockListPlugin_9", BOS_FORM_BUSINESS), opKey);
        }

    }

    @Override
    public void pagerClick(PagerClickEvent event) {
    }

    /**
     * Cancelling the double click keeps lock rows from opening a detail form.
     */
    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        evt.setCancel(true);
    }

    /**
     * Shows exactly one of the two delete buttons: the cache-delete button after a cache load, and
     * the table delete otherwise. A missing flag parses as false.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        boolean isRedisData = Boolean.parseBoolean(getPageCache().get(ISREDISDATA));
        if (isRedisData) {
            getView().setVisible(false, KEY_BTN_DELETE);
            getView().setVisible(true, BTN_DELETEREDISDATA);
        } else {
            getView().setVisible(true, KEY_BTN_DELETE);
            getView().setVisible(false, BTN_DELETEREDISDATA);
        }
    }


    /**
     * 根据数据锁表中的记录组装释放锁所需的参数
     */
    public static List<Map<String, Object>> getAbnormalDataLock(List<Long> idList) {
        // Selects entity key, operation key, object id and group id from t_mutex_datalock for the
        // given fid values, on the basedata route.
        SqlBuilder sbBuilder = new SqlBuilder();
        sbBuilder.append(
                "select fentitykey,foperationkey,fobjectid,fgroupid from t_mutex_datalock where", new Object[0])
                .appendIn("fid", idList.toArray(new Long[idList.size()]));
        // Each result row becomes one release-parameter map keyed by the MUTEX_* names, ready for
        // DataMutex.batchRelease.
        List<Map<String, Object>> lockList =
                DB.query(DBRoute.basedata, sbBuilder, new ResultSetHandler<List<Map<String, Object>>>() {
                    @Override
                    public List<Map<String, Object>> handle(ResultSet rs) throws Exception {
                        List<Map<String, Object>> list = new ArrayList(10);
                        while (rs.next()) {
                            Map<String, Object> requireParam = new HashMap();
                            requireParam.put(MUTEX_ENTITY_KEY, rs.getString(1));
                            requireParam.put(MUTEX_OPERATION_KEY, rs.getString(2));
                            requireParam.put(MUTEX_DATA_OBJID, rs.getString(3));
                            requireParam.put(MUTEX_GROUP_ID, rs.getString(4));
                            list.add(requireParam);
                        }
                        return list;
                    }
                });
        return lockList;
    }

    /**
     * Reads every lock entry stored in the cache for the current account. Each cache key under the
     * account's "_datalock_" prefix holds a hash whose field is the object id and whose value is
     * JSON lock detail.
     */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> getMutexDataNew() {
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
                .getDistributeSessionlessCache(null, new DistributeCacheHAPolicy(true, true));
        // Keys are scoped per account. The cache key after this prefix is an "entityKey_groupId"
        // suffix, which is matched against getEntityGroupMaping below.
        String prefixKey = RequestContext.get().getAccountId() + "_datalock_";
        final List<String> keys = new ArrayList<String>(cache.keys(prefixKey));
        List<Map<String, Object>> data = new ArrayList<>();
        Map<String, String[]> mapping = getEntityGroupMaping();
        for (String key : keys) {
            // The netgroup key shares the prefix but holds the entity-to-group index, not locks,
            // so it is skipped.
            if (key == null || key.contains("_datalock_all_netgroup"))
                continue;
            Map<String, String> map = cache.getAll(key);
            for (Map.Entry<String, String> row : map.entrySet()) {
                Map<String, Object> detail = (Map) SerializationUtils.fromJsonString(row.getValue(), Map.class);
                // The hash field is the locked object's id, added to the detail so later steps can
                // release or display it.
                detail.put(MUTEX_DATA_OBJID, row.getKey());
                // For example, with prefix "100_datalock_", key "100_datalock_bd_material_g1"
                // gives suffix "bd_material_g1", and the mapping supplies entity "bd_material" and
                // group "g1". With no mapping entry, the lock is marked dirty and keeps its cache
                // key for removal.
                if (detail.get(MUTEX_GROUP_ID) == null) {
                    if (mapping.containsKey(key.replace(prefixKey, ""))) {
                        String[] info = mapping.get(key.replace(prefixKey, ""));
                        detail.put(MUTEX_ENTITY_KEY, info[0]);
                        detail.put(MUTEX_GROUP_ID, info[1]);
                    } else {
                        detail.put("isDirtyData", "true");
                        detail.put("redis_cacheKey", key);
                    }
                }
                data.add(detail);
            }
        }
        return data;
    }

    /**
     * Reads the account's netgroup hash, where each field is an entity key and each value is JSON
     * mapping operations to group ids. It returns "entity_group" to [entity, group]; operations
     * sharing a group produce one entry, and blank groups are skipped.
     */
    @SuppressWarnings("unchecked")
    private Map<String, String[]> getEntityGroupMaping() {
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
                .getDistributeSessionlessCache(null, new DistributeCacheHAPolicy(true, true));
        String cacheType = RequestContext.get().getAccountId() + "_datalock_all_netgroup";
        Map<String, String> cacheValues = cache.getAll(cacheType);
        Map<String, String[]> result = new HashMap<>();
        for (Map.Entry<String, String> entry : cacheValues.entrySet()) {
            if (StringUtils.isBlank(entry.getValue()))
                continue;
            String entityKey = entry.getKey();
            Map<String, String> ops = (Map<String, String>) SerializationUtils.fromJsonString(entry.getValue(), Map.class);
            for (Map.Entry<String, String> op : ops.entrySet()) {
                if (StringUtils.isNotBlank(op.getValue())) {
                    result.put(entityKey + "_" + op.getValue(), new String[]{entityKey, op.getValue()});
                }
            }
        }
        return result;
    }

    /**
     * True only when the loadredismutex context variable is present and its string form parses as
     * true.
     */
    private boolean isRedisDataProvider() {
        return getModel().getContextVariable(LOADREDISMUTEX) != null
                && Boolean.parseBoolean(getModel().getContextVariable(LOADREDISMUTEX).toString());
    }

    /**
     * 查询Redis中的数据锁，并在需要时清理脏数据
     */
    private DynamicObjectCollection queryRedisPageData() {
        // Builds bos_datalock rows from the cache entries. Users and entity types are loaded in
        // one batch each. Dirty entries are removed from the cache when a purge was requested, and
        // the row-id mapping is recorded for cache deletes.
        MainEntityType dt = EntityMetadataCache.getDataEntityType(FORMID_BOS_DATALOCK);
        DynamicObjectCollection collection = new DynamicObjectCollection(dt, null);
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
                .getDistributeSessionlessCache(null, new DistributeCacheHAPolicy(true, true));
        List<Map<String, Object>> allData = getMutexDataNew();
        // Row ids are positions starting at 1, so the same lock can get a different id on a later
        // load; idDataMapping is rebuilt each time to match.
        long i = 1;
        List<Object> userList = new ArrayList<>();
        List<Object> entityList = new ArrayList<>();
        for (Map<String, Object> row : allData) {
            if (row.get(MUTEX_ENTITY_KEY) != null) {
                entityList.add(row.get(MUTEX_ENTITY_KEY));
            }
            if (row.get("userid") != null) {
                userList.add(Long.parseLong(row.get("userid").toString()));
            }
        }

        Map<Object, DynamicObject> userObjs = new HashMap<>();
        Map<Object, DynamicObject> entityObjs = new HashMap<>();
        if (!userList.isEmpty()) {
            userObjs.putAll(BusinessDataReader.loadFromCache(userList.toArray(), EntityMetadataCache.getDataEntityType("bos_user")));
        }
        if (!entityList.isEmpty()) {
            entityObjs.putAll(BusinessDataReader.loadFromCache(entityList.toArray(), EntityMetadataCache.getDataEntityType("bos_objecttype")));
        }
        // Read once before the loop, so a single purge request covers every dirty entry of this
        // load.
        boolean releseDirthData = Boolean.parseBoolean(getPageCache().get(RELEASEDIRTYDATA));
        getPageCache().remove(IDDATAMAPPING);
        Map<String, String> idDatas = new HashMap<>(allData.size());
        for (Map<String, Object> row : allData) {
            String objId = String.valueOf(row.get(MUTEX_DATA_OBJID));
            // A purged dirty entry is removed from its cache hash by object id and gets no row and
            // no mapping entry.
            if (releseDirthData && row.containsKey("isDirtyData")) {
                // 顺带把脏数据也删除掉
                String cacheKey = row.get("redis_cacheKey").toString();
                cache.remove(cacheKey, objId);
                continue;
            }
            DynamicObject obj = collection.addNew();
            String entityKey = String.valueOf(row.get(MUTEX_ENTITY_KEY));
            String opKey = String.valueOf(row.get("opkey"));
            String groupId = MUTEX_GROUP_ID;
            // The packed string is the one split by the cache-delete button: entity, group slot,
            // object id, operation.
            idDatas.put(String.valueOf(i), String.format("%s@@%s@@%s@@%s", entityKey, groupId, objId, opKey));
            obj.set("id", i++);
            obj.set(KEY_OBJECTID, row.get(MUTEX_DATA_OBJID));
            if (row.get(MUTEX_ENTITY_KEY) != null) {
                obj.set("entitykey", entityObjs.get(entityKey));
            }
            obj.set("user", userObjs.get(Long.parseLong(row.get("userid").toString())));
            obj.set("operationkey", opKey);
            obj.set("createtime", Long.parseLong(row.get("lockedTime").toString()));
            obj.set("client", row.get("client"));

        }
        // Stores the fresh mapping, marks the view as showing cache data, and drops the purge
        // request so later loads keep dirty entries visible.
        getPageCache().put(IDDATAMAPPING, SerializationUtils.toJsonString(idDatas));
        setLoadRedisDataFlag();
        getPageCache().remove(RELEASEDIRTYDATA);
        return collection;
    }

    /**
     * Page-cache setter for the isRedisData flag read by afterBindData.
     */
    private void setLoadRedisDataFlag() {
        getPageCache().put(ISREDISDATA, "true");
    }

    /**
     * Resets the isRedisData flag to "false", which makes afterBindData show the table delete
     * button.
     */
    private void cleatLoadRedisDataFlag() {
        getPageCache().put(ISREDISDATA, "false");
    }

    /**
     * 释放数据锁
     *
     * @param lockInfo
     * @return 释放失败的数据
     * @throws KDException
     */
    public static List<String> releaseDataMutex(List<Map<String, Object>> lockInfo) {
        // Releases all the given locks in one batchRelease call and returns the object ids whose
        // result was false; the list is empty when every release succeeded.
        List<String> notDeleteData = new ArrayList<>();
        try (DataMutex dataMutex = DataMutex.create()) {
            Map<String, Boolean> releaseResult = dataMutex.batchRelease(lockInfo);
            for (Map.Entry<String, Boolean> releaseItem : releaseResult.entrySet()) {
                boolean releaseRet = releaseItem.getValue().booleanValue();
                String objId = releaseItem.getKey();
                if (!releaseRet) {
                    notDeleteData.add(objId);
                }
            }
            return notDeleteData;
        } catch (IOException e) {
            throw new KDException(e, new ErrorCode("MUTEX_REQUIRE_ERROR",
                    String.format(ResManager.loadKDString("释放数据对象互斥锁出错.%s", "DatalockListPlugin_2", BOS_FORM_BUSINESS), e.getMessage())), new Object[0]);
        }
    }

    /**
     * 查询多条件时，支持设置多条件是否为or关系
     *
     * @param args
     */
    @Override
    public void closeQueryByOr(CloseQueryByOrEvent args) {
        // Multiple filter conditions are always combined with AND.
        args.setQueryByOr(false);
    }

}
