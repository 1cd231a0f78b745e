/*
 * Compares two stored log records of a business object field by field in a tree grid, with one
 * drill-down level at a time. afterBindData loads the selected records and reverses them, then
 * takes the first as the before side and the second as the after side. It caches their change JSON
 * and the entity number in the page cache and fills one grid row per top-level field. Rows whose
 * value is a list are marked ">"; entryRowClick descends through entry, entry row, subentry and
 * subentry row, encoding the path as a dot-joined key kept in the page cache, and click rebuilds a
 * shallower level from the same cache. The issame checkbox, handled in propertyChanged, either
 * filters the current rows through change or rebuilds them in full, and entryGridBindData colours
 * the status cells on every bind.
 */
package kd.bos.form.plugin.aduitlog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logorm.LogORM;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.KDDateFormatUtils;
import kd.bos.service.KDDateUtils;

/**
 * Listens for tree grid row clicks and grid binding as well as the usual form events. It keeps no
 * instance state: every value passed between events lives in the page cache under entityId, name,
 * key, beforeModifyContent and afterModifyContent, so each handler re-reads and re-parses what it
 * needs.
 */
public class AduitLogDataCompasisonPlugin extends AbstractFormPlugin implements RowClickEventListener, EntryGridBindDataListener {

    /**
     * Custom show parameter carrying the ids of the chosen log records; at least two must resolve
     * to records, since afterBindData reads list indexes 0 and 1 and any further records are
     * ignored.
     */
    private static final String SELECTROWS = "selectRows";
    private static final String PRIMARYKEYVALUE = "primaryKeyValue";
    private static final String TREEENTRYENTITY = "treeentryentity";
    private static final String BOS_ADUIT_LOG_VIEW = "bos_aduit_log_view";
    /**
     * Column on each log record whose text is parsed as a JSON object of changed fields; its raw
     * text is what gets cached for all later levels.
     */
    private static final String MODIFYCONTENT_TAG = "modifycontent_tag";
    private static final String BIZOBJ = "bizobj";
    /**
     * Reserved keys present in content maps and entry-row maps, skipped whenever field keys are
     * collected; "c" also supplies the fieldname text, and for entry rows it reads
     * "name.rowNumber", the number being what every level splits out.
     */
    private static final String KEY_C = "c";
    private static final String KEY_K = "k";
    private static final String KEY_F = "f";
    private static final String KEY_N = "n";
    /**
     * Path separator for the drill key; every split passes "\\" + POINT because String.split takes
     * a regular expression and a bare "." would match any character.
     */
    private static final String POINT = ".";
    /**
     * Marker written to the next column of rows that open a deeper level; entryRowClick drills
     * only on rows holding it, the same/different comparison skips them, and change always keeps
     * them.
     */
    private static final String SEP = ">";
    /**
     * Shown in step with drill depth: L1 from the entry level, L1 and L2 at an entry row, up to
     * all four at a subentry row; afterBindData and setBillData hide all four.
     */
    private static final String L1 = "l1";
    private static final String L2 = "l2";
    private static final String L3 = "l3";
    private static final String L4 = "l4";
    private static final String BILL = "bill";
    /**
     * Clickable level controls; when a level opens, its control's text is replaced by the clicked
     * row's name, and clicking one of the first three rebuilds that level through click.
     */
    private static final String ENTRYENTITY = "entryentity";
    private static final String SUBENTRYENTITY = "subentryentity";
    private static final String ENTRYENTITYLINE = "entryentityline";
    private static final String SUBENTRYENTITYLINE = "subentryentityline";
    private static final String FIELDNAME = "fieldname";
    private static final String TEXT = "text";
    /**
     * Grid column holding the drill path of a row: a top-level key, then "entry.row",
     * "entry.row.sub" and "entry.row.sub.subrow"; the number of dot parts picks the branch in
     * entryRowClick and propertyChanged.
     */
    private static final String KEY_ENTRY_ROW = "key";
    /**
     * Checkbox field; when it is true, change keeps only rows whose values differ or that drill
     * deeper.
     */
    private static final String ISSAME = "issame";
    /**
     * Grid columns for the before and after values; afterBindData sets their headers to the two
     * records' operation times.
     */
    private static final String BV = "bv";
    private static final String AV = "av";
    /**
     * Grid column holding "--" for drill-down rows or one of the two localized texts below, which
     * entryGridBindData colours.
     */
    private static final String STATUS = "status";
    /**
     * Page cache keys for the raw before and after JSON; every handler after afterBindData
     * re-parses these strings instead of querying again.
     */
    private static final String BEFOREMODIFYCONTENT = "beforeModifyContent";
    private static final String AFTERMODIFYCONTENT = "afterModifyContent";
    private static final String KEY_NEXT = "next";
    /**
     * Localized text for differing values; entryGridBindData finds rows to colour by exact
     * equality with this same string, so status must always be written through this method.
     */
    private String getMsgDifText(){
        return ResManager.loadKDString( "● 不同", "AduitLogDataCompasisonPlugin_0", "bos-form-business");
    }
    /**
     * Localized text for equal values, matched by equality in entryGridBindData in the same way as
     * the difference text.
     */
    private String getMsgSameText(){
        return ResManager.loadKDString("● 相同", "AduitLogDataCompasisonPlugin_1", "bos-form-business");
    }

    /**
     * Builds the top level once the form data is bound. Fails when fewer than two records come
     * back, because indexes 0 and 1 are read without a size check.
     */
    @Override
    public void afterBindData(EventObject e) {
        // 初始隐藏
        getView().setVisible(false, L1,L2,L3,L4,ENTRYENTITY,SUBENTRYENTITY,ENTRYENTITYLINE,SUBENTRYENTITYLINE);
        // The grid control is needed here only to set the bv and av column headers.
        TreeEntryGrid treeEntryGrid = this.getControl(TREEENTRYENTITY);
        //获取前端传递的数据
        List<Object> selectRowsList = (List<Object>) this.getView().getFormShowParameter().getCustomParam(SELECTROWS);
        ORM orm = ORM.create();
        // The aduitLog parameter picks the data source: the exact text esAduitLog reads
        // bos_aduit_log_new through LogORM, and any other value, including none, reads
        // bos_aduit_log_view through ORM.
        Object esAduitLog = this.getView().getFormShowParameter().getCustomParam("aduitLog");
        String entityId = "";
        List<DynamicObject> list = new ArrayList<>();
        ILocaleString bizname = null;
        DynamicObject before = null;
        // Holds the name of the time field, which differs per source: opdate for the log store,
        // optime for the view; both column headers read it.
        String optime = "";
        if(esAduitLog!=null && "esAduitLog".equals(esAduitLog)){
            LogORM logOrm = LogORM.create();
            String selectFields = "id,username,opname,opdate,modifybillno,bizobjname,modifybillid,modifycontent,modifycontent_tag,modifyfields,bizobjnumber";
            QFilter [] filters = new QFilter[] {
                    new QFilter("id", "in", selectRowsList)
            };
            list = logOrm.query("bos_aduit_log_new",selectFields,filters,selectRowsList.size(),0);
            // After reversing, index 0 is the before side and index 1 the after side; with three
            // ids selected, only the first two after reversal are compared.
            Collections.reverse(list);
            before = list.get(0);
            // The log store keeps the entity number and name as plain columns, so no reference
            // object is needed on this branch.
            entityId=before.getString("bizobjnumber");
            bizname = new LocaleString(before.getString("bizobjname"));
            optime = "opdate";
        } else {
            //根据ID值获取数据库中对应的数据
            list = orm.query(BOS_ADUIT_LOG_VIEW,new QFilter[]{new QFilter("id","in",selectRowsList)});
            //反转顺序
            Collections.reverse(list);
            before = list.get(0);
            // On the view branch the object is a base data reference; its number property yields
            // the entity number that entryRowClick later looks up in EntityMetadataCache.
            DynamicObject bizobj =(DynamicObject)before.get(BIZOBJ);
            entityId = bizobj.getString(((BasedataEntityType)bizobj.getDataEntityType()).getNumberProperty());
            bizname =  bizobj.getLocaleString("name");
            optime = "optime";
        }
        //获取实体标识并设置缓存
        this.getPageCache().put("entityId",entityId);
        //根据用户时区获取时间格式
        DateFormat df = KDDateFormatUtils.getDateTimeFormat(KDDateUtils.getUserTimeZone());
        //设置表头信息
        treeEntryGrid.setColumnProperty(BV, "header", new LocaleString(df.format(new Date(((Timestamp)before.get(optime)).getTime()))));
        //获取内容更改list中第二个DynamicObject
        DynamicObject after = list.get(1);
        //设置表头信息
        treeEntryGrid.setColumnProperty(AV, "header", new LocaleString(df.format(new Date(((Timestamp)after.get(optime)).getTime()))));
        //设置控件信息
        Map<String,Object> name = new HashMap<>(16);
        name.put(TEXT,bizname);
        // Replaces the text of the bill control with the object's name, which then serves as the
        // top-level link back.
        this.getView().updateControlMetadata(BILL, name);
        //解析信息
        LinkedHashMap<String, Object> beforemodifyContentMap = JSON.parseObject(before.getString(MODIFYCONTENT_TAG), new TypeReference<LinkedHashMap<String,Object>>() {});
        LinkedHashMap<String, Object> aftermodifyContentMap = JSON.parseObject(after.getString(MODIFYCONTENT_TAG), new TypeReference<LinkedHashMap<String,Object>>() {});
        // 保存缓存
        this.getPageCache().put(BEFOREMODIFYCONTENT,before.getString(MODIFYCONTENT_TAG));
        this.getPageCache().put(AFTERMODIFYCONTENT,after.getString(MODIFYCONTENT_TAG));
        //去除重复的key值
        Set<String> keySet = new LinkedHashSet<>();
        //获取更加分录体的key值设置新表格行中的key字段
        Set<String> containsEntryEntitykeySet = new LinkedHashSet<>();
        //获取日志中所有的key值(除c,k,f)
        Set<Map.Entry<String, Object>> beforemodifyContentEntrySet = beforemodifyContentMap.entrySet();
        Set<Map.Entry<String, Object>> aftermodifyContentEntrySet = aftermodifyContentMap.entrySet();
        Iterator<Map.Entry<String, Object>> beforeit = beforemodifyContentEntrySet.iterator();
        Iterator<Map.Entry<String, Object>> afterit = aftermodifyContentEntrySet.iterator();
        // Collects field keys from the before side first, then the after side, skipping c, k and
        // f; list values go to a separate set so they can be appended after all plain fields.
        // Example: before {name, qty, lines:[...]} and after {name, price, lines:[...]} give name,
        // qty, price, lines.
        while (beforeit.hasNext()) {
            Map.Entry<String, Object> next = beforeit.next();
            String key = next.getKey();
            Object v = next.getValue();
            if(!(KEY_C.equals(key) || KEY_K.equals(key) || KEY_F.equals(key))){
                if(v instanceof List){
                    containsEntryEntitykeySet.add(key);
                    continue;
                }
                keySet.add(key);
            }
        }

        while (afterit.hasNext()) {
            Map.Entry<String, Object> next = afterit.next();
            String key = next.getKey();
            Object v = next.getValue();
            if(!(KEY_C.equals(key) || KEY_K.equals(key) || KEY_F.equals(key))){
                if(v instanceof List){
                    containsEntryEntitykeySet.add(key);
                    continue;
                }
                keySet.add(key);
            }
        }
        // addAll keeps a key at its first position, so a key seen as a plain field on one side and
        // as a list on the other stays among the plain fields.
        keySet.addAll(containsEntryEntitykeySet);
        //清空分录
        this.getModel().deleteEntryData(TREEENTRYENTITY);
        //批量新增行
        this.getModel().batchCreateNewEntryRow(TREEENTRYENTITY, keySet.size());
        DynamicObjectCollection treeEntryEntityCollection = this.getModel().getEntryEntity(TREEENTRYENTITY);
        // keySet.toArray()[i] is the i-th key in insertion order, matching the i-th created row.
        for(int i=0;i<keySet.size();i++){
            DynamicObject loopRow = treeEntryEntityCollection.get(i);
            loopRow.set(KEY_ENTRY_ROW,keySet.toArray()[i]);
            Object beforeobj = beforemodifyContentMap.get(keySet.toArray()[i]);
            Object afterobj = aftermodifyContentMap.get(keySet.toArray()[i]);
            // A list value is an entry: fieldname becomes the part of its first row's c before the
            // dot, so "Lines.2" gives "Lines", and the row is marked for drilling; an empty list
            // has no row 0 to read.
            if(beforeobj instanceof List){//分录字段
                String c = (String)(((Map<String,Object>)((List) beforeobj).get(0)).get("c"));
                loopRow.set(FIELDNAME,c.split("\\" + POINT)[0]);
                loopRow.set(STATUS,"--");
                loopRow.set(KEY_NEXT,SEP);
            }else{
                // Plain field: caption from c and before value from n; when the field is absent on
                // the before side, both columns stay as the new row left them.
                if(beforeobj != null){
                    //行中设置字段名称
                    loopRow.set(FIELDNAME,((Map<String,Object>)beforeobj).get("c"));
                    //行中设置修改前的值
                    loopRow.set(BV,((Map<String,Object>)beforeobj).get("n"));
                }
            }
            // The before side's caption wins; the after side only fills fieldname while it is
            // still empty, as for a field present only after the change.
            String fieldName = (String)loopRow.get(FIELDNAME);
            if (afterobj instanceof List) {
                String c = (String)((Map<?,?>)((List<?>)afterobj).get(0)).get(KEY_C);
                if(StringUtils.isEmpty(fieldName)){
                    //行中设置字段名称
                    loopRow.set(FIELDNAME,c.split("\\" + POINT)[0]);
                }
                // An entry that exists only on the after side is still marked for drilling, so
                // entries added by the change can be opened.
                loopRow.set(STATUS,"--");
                loopRow.set(KEY_NEXT,SEP);
            }else {
                if(afterobj!=null){
                    if(StringUtils.isEmpty(fieldName)){
                        //行中设置字段名称
                        loopRow.set(FIELDNAME,((Map<?,?>)afterobj).get("c"));
                    }
                    //行中设置修改后的值
                    loopRow.set(AV,((Map<?,?>)afterobj).get("n"));
                }
            }
            // Only leaf rows are compared, with equals on the stored values; for example before n
            // "5" and after n "6" give the difference text, while drill rows keep "--".
            if(!SEP.equals((loopRow).get(KEY_NEXT))){
                if(!(loopRow).get(BV).equals((loopRow).get(AV))){
                    loopRow.set(STATUS,getMsgDifText());
                }else {
                    loopRow.set(STATUS,getMsgSameText());
                }
            }
        }
        // Pushes the rebuilt rows to the client; without it the model changes above would not
        // appear.
        this.getView().updateView(TREEENTRYENTITY);
    }

    /**
     * Registers this plugin for row clicks and binding on the tree grid and for clicks on the bill
     * and all four level controls; without the bind listener entryGridBindData never colours the
     * status cells.
     */
    @Override
    public void initialize() {
        // 行点击事件
        TreeEntryGrid treeentryentity = this.getControl(TREEENTRYENTITY);
        treeentryentity.addRowClickListener(this);
        this.addClickListeners(new String[]{BILL, ENTRYENTITY,ENTRYENTITYLINE,SUBENTRYENTITY,SUBENTRYENTITYLINE});
        // 值比较颜色区分
        TreeEntryGrid treeEntryGrid = this.getControl(TREEENTRYENTITY);
        treeEntryGrid.addDataBindListener(this);
    }

    /**
     * 分录行单元格点击事件
     * @param evt
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        // 单元格行号
        int r = evt.getRow();
        // A negative row index means no row is under the click, so nothing is rebuilt.
        if (r < 0) {
            return;
        }
        // 获取分录数据
        DynamicObjectCollection entryEntityCollection = this.getModel().getEntryEntity(TREEENTRYENTITY);
        // 是否支持比较
        boolean same = (Boolean)this.getModel().getValue(ISSAME);
        // 判断行中是否包含下一级,如果包含则显示下一级
        if (SEP.equals(entryEntityCollection.get(r).getString(KEY_NEXT))) {
            // 显示二级
            this.getView().setVisible(true, new String[]{L1, ENTRYENTITY});
            Map<String,Object> text = new HashMap<>(16);
            // key
            String name = entryEntityCollection.get(r).getString(FIELDNAME);
            String key = entryEntityCollection.get(r).getString(KEY_ENTRY_ROW);
            // Caches the clicked path and name; click and propertyChanged later rebuild levels
            // from them, and setSubEntryEntity uses the part of name before its first dot.
            this.getPageCache().put("name", name);
            this.getPageCache().put(KEY_ENTRY_ROW, key);
            text.put(TEXT,new LocaleString(name));
            // 实体主标识
            String entityId = this.getPageCache().get("entityId");
            MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityId);
            // No dot means a top-level entry key, so this branch lists that entry's rows; the
            // checkbox is hidden because those rows hold no values to compare.
            if(!key.contains(POINT)){
                this.getView().setVisible(false, new String[]{ISSAME});
                IDataEntityProperty entryProperty = mainType.findProperty(key);
                // Only an entry property of the entity continues; otherwise the method returns
                // after the visibility changes above, leaving the grid rows and control text
                // unchanged.
                if(!(entryProperty instanceof EntryProp)){
                    return;
                }else{
                    this.getView().updateControlMetadata(ENTRYENTITY,text);
                }
                LinkedHashMap<String, Object> beforemodifyContentMap = JSON.parseObject(this.getPageCache().get(BEFOREMODIFYCONTENT), new TypeReference<LinkedHashMap<String,Object>>() {});
                LinkedHashMap<String, Object> aftermodifyContentMap = JSON.parseObject(this.getPageCache().get(AFTERMODIFYCONTENT), new TypeReference<LinkedHashMap<String,Object>>() {});
                //分录字段序号set去重,自动升序
                Set<Integer> keySet = new TreeSet<>();
                // Row numbers come from the text after the dot in each row's c; the TreeSet merges
                // both sides and sorts them, so before rows 2 and 1 plus after rows 2 and 3 give
                // 1, 2, 3. parseInt fails if that text is not a whole number.
                List<Map<String,Object>> beforemodifyContentList = (List<Map<String,Object>>) beforemodifyContentMap.get(key);
                //修改前分类
                if(beforemodifyContentList!=null){
                    for(int i = 0;i<beforemodifyContentList.size();i++){
                        //获取分录行序号
                        String strKeySet = beforemodifyContentList.get(i).get(KEY_C).toString();
                        keySet.add(Integer.parseInt(strKeySet.split("\\" + POINT)[1]));
                    }
                }
                List<Map<String,Object>> aftermodifyContentList = (List<Map<String,Object>>) aftermodifyContentMap.get(key);
                if(aftermodifyContentList!=null){
                    for(int i = 0;i<aftermodifyContentList.size();i++){
                        //获取分录行序号
                        String strKeySet = aftermodifyContentList.get(i).get(KEY_C).toString();
                        keySet.add(Integer.parseInt(strKeySet.split("\\" + POINT)[1]));
                    }
                }
                this.getModel().deleteEntryData(TREEENTRYENTITY);
                this.getModel().batchCreateNewEntryRow(TREEENTRYENTITY, keySet.size());
                DynamicObjectCollection treeEntryEntityCollection = this.getModel().getEntryEntity(TREEENTRYENTITY);
                for(int i=0;i<keySet.size();i++){
                    DynamicObject loopRow = treeEntryEntityCollection.get(i);
                    Object loopKeySetrow = keySet.toArray()[i];
                    // Each row gets key "entry.N" for the next click and the clicked name plus
                    // ".N" as fieldname, so name Lines and row 3 give "Lines.3".
                    loopRow.set(KEY_ENTRY_ROW,key + POINT + loopKeySetrow);
                    loopRow.set(FIELDNAME,name + POINT + loopKeySetrow);
                    // 添加状态列和状态样式,如果为分录将不显示
                    loopRow.set(STATUS, "--");
                    loopRow.set(KEY_NEXT,SEP);
                }
            }else{
                // Two parts, entry key and row number: lists the fields of that one entry row in
                // the same way as the top level, and the checkbox is offered again.
                if(key.split("\\" + POINT).length==2){
                    this.getView().setVisible(true, new String[]{ISSAME});
                    this.getView().updateControlMetadata(ENTRYENTITYLINE, text);
                    // 显示二级
                    this.getView().setVisible(true, new String[]{L1, L2,ENTRYENTITY,ENTRYENTITYLINE});
                    this.getModel().deleteEntryData(TREEENTRYENTITY);
                    LinkedHashMap<String, Object> beforemodifyContentMap = JSON.parseObject(this.getPageCache().get(BEFOREMODIFYCONTENT), new TypeReference<LinkedHashMap<String,Object>>() {});
                    LinkedHashMap<String, Object> aftermodifyContentMap = JSON.parseObject(this.getPageCache().get(AFTERMODIFYCONTENT), new TypeReference<LinkedHashMap<String,Object>>() {});
                    //分录字段key去重
                    Set<String> keySet = new LinkedHashSet<>();
                    //获取更加分录体的key值设置新表格行中的key字段
                    Set<String> containsSubEntryEntitykeySet = new LinkedHashSet<>();
                    //获取到分录行
                    List<Map<String,Object>> beforemodifyContentList = (List<Map<String,Object>>) beforemodifyContentMap.get(key.split("\\" + POINT)[0]);
                    List<Map<String,Object>> aftermodifyContentList = (List<Map<String,Object>>) aftermodifyContentMap.get(key.split("\\" + POINT)[0]);

                    if(beforemodifyContentList!=null){
                        for(Map<String,Object> map:beforemodifyContentList){
                            if(map.get(KEY_C).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])){
                                Iterator<Map.Entry<String,Object>> it = map.entrySet().iterator();
                                while(it.hasNext()) {
                                    Map.Entry<String,Object> next = it.next();
                                    String k = next.getKey();
                                    Object v = next.getValue();
                                    if(!(KEY_C.equals(k) || KEY_K.equals(k) || KEY_F.equals(k))){
                                        // List values inside the matched row are subentries; they
                                        // are collected apart and appended after the plain fields
                                        // at the next addAll.
                                        if(v instanceof List){
                                            containsSubEntryEntitykeySet.add(k);
                                            continue;
                                        }
                                        keySet.add(k);
                                    }
                                }
                            }
                        }
                    }
                    if(aftermodifyContentList!=null){
                        for(Map<String,Object> map:aftermodifyContentList){
                            if(map.get(KEY_C).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])){
                                Iterator<Map.Entry<String,Object>> it = map.entrySet().iterator();
                                while(it.hasNext()) {
                                    Map.Entry<String,Object> next = it.next();
                                    String k = next.getKey();
                                    Object v = next.getValue();
                                    if(!(KEY_C.equals(k) || KEY_K.equals(k) || KEY_F.equals(k))){
                                        if(v instanceof List){
                                            containsSubEntryEntitykeySet.add(k);
                                            continue;
                                        }
                                        keySet.add(k);
                                    }
                                }
                            }
                        }
                    }
                    keySet.addAll(containsSubEntryEntitykeySet);
                    this.getModel().batchCreateNewEntryRow(TREEENTRYENTITY, keySet.size());
                    DynamicObjectCollection treeEntryEntityCollection = this.getModel().getEntryEntity(TREEENTRYENTITY);

                    for(int i=0;i<keySet.size();i++) {
                        DynamicObject loopRow = treeEntryEntityCollection.get(i);
                        // Fills row i from the matched before row map: a list value gets the
                        // three-part key "entry.row.field" so a click opens its subentry rows,
                        // while a plain value gives caption and before value.
                        if(beforemodifyContentList!=null){
                            for(Map<String,Object> map:beforemodifyContentList){
                                if(map.get(KEY_C).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])){
                                    Object beforeobj = map.get(keySet.toArray()[i]);
                                    if(beforeobj instanceof List){
                                        loopRow.set(KEY_ENTRY_ROW,key + POINT + keySet.toArray()[i]);
                                        loopRow.set(FIELDNAME,((Map<?,?>)((List<?>) beforeobj).get(0)).get(KEY_C).toString().split("\\" + POINT)[0]);
                                        loopRow.set(STATUS, "--");
                                        loopRow.set(KEY_NEXT,SEP);
                                    }else{
                                        if(beforeobj != null){
                                            loopRow.set(FIELDNAME,((Map<?,?>)beforeobj).get("c"));
                                            loopRow.set(BV,((Map<?,?>)beforeobj).get("n"));
                                        }
                                    }
                                }
                            }
                        }

                        // Same fill from the after side; its caption is used only when the before
                        // side left fieldname empty, and a list there also marks the row for
                        // drilling.
                        if(aftermodifyContentList!=null){
                            for(Map<String,Object> map:aftermodifyContentList){
                                if(map.get(KEY_C).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])){
                                    Object afterobj = map.get(keySet.toArray()[i]);
                                    String fieldName = (String)loopRow.get(FIELDNAME);
                                    if(afterobj instanceof List){
                                        loopRow.set(KEY_ENTRY_ROW, key + POINT +  keySet.toArray()[i]);
                                        if(StringUtils.isEmpty(fieldName)){
                                            loopRow.set(FIELDNAME,((Map<?,?>)((List<?>) afterobj).get(0)).get(KEY_C).toString().split("\\" + POINT)[0]);
                                        }
                                        loopRow.set(KEY_NEXT,SEP);
                                        loopRow.set(STATUS, "--");
                                    }else {
                                        if(afterobj != null){
                                            if(StringUtils.isEmpty(fieldName)){
                                                loopRow.set(FIELDNAME,((Map<?,?>)afterobj).get("c"));
                                            }
                                            loopRow.set(AV,((Map<?,?>)afterobj).get("n"));
                                        }
                                    }
                                }
                            }
                        }
                        // Leaf rows get the same or difference text by equals on bv and av,
                        // exactly as at the top level.
                        if(!SEP.equals((loopRow).get(KEY_NEXT))){
                            if(!(loopRow).get(BV).equals((loopRow).get(AV))){
                                loopRow.set(STATUS,getMsgDifText());
                            }else {
                                loopRow.set(STATUS,getMsgSameText());
                            }
                        }
                    }
                    // With the checkbox on, the freshly built rows are filtered immediately, so
                    // the level opens showing only differences and drill rows.
                    if(same){
                        change();
                    }
                }else if(key.split("\\" + POINT).length==3){
                    this.getView().setVisible(false, new String[]{ISSAME});
                    //显示三级
                    this.getView().updateControlMetadata(SUBENTRYENTITY, text);
                    this.getView().setVisible(true, new String[]{L1, L2,L3,ENTRYENTITY,ENTRYENTITYLINE,SUBENTRYENTITY});
                    this.getModel().deleteEntryData(TREEENTRYENTITY);
                    LinkedHashMap<String, Object> beforemodifyContentMap = JSON.parseObject(this.getPageCache().get(BEFOREMODIFYCONTENT), new TypeReference<LinkedHashMap<String,Object>>() {});
                    LinkedHashMap<String, Object> aftermodifyContentMap = JSON.parseObject(this.getPageCache().get(AFTERMODIFYCONTENT), new TypeReference<LinkedHashMap<String,Object>>() {});
                    //分录字段序号set去重,自动升序
                    Set<Integer> keySet = new TreeSet<>();
                    //获取到分录行
                    List<Map<String,Object>> beforemodifyContentList = (List<Map<String,Object>>) beforemodifyContentMap.get(key.split("\\" + POINT)[0]);
                    if(beforemodifyContentList!=null){
                        for(int i=0;i<beforemodifyContentList.size();i++){
                            if(beforemodifyContentList.get(i).get(KEY_C).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])){
                                // Sub rows sit under the third key part inside the matched entry
                                // row; an entry row without that key adds no numbers.
                                List<Map<String,Object>> subEntryRows = (List<Map<String,Object>>)beforemodifyContentList.get(i).get(key.split("\\" + POINT)[2]);
                                if(subEntryRows!=null){
                                    for(int j = 0;j< subEntryRows.size();j++){
                                        keySet.add(Integer.parseInt(subEntryRows.get(j).get(KEY_C).toString().split("\\" + POINT)[1]));
                                    }
                                }
                            }
                        }
                    }
                    List<Map<String,Object>> aftermodifyContentList = (List<Map<String,Object>>) aftermodifyContentMap.get(key.split("\\" + POINT)[0]);
                    if(aftermodifyContentList!=null){
                        for(int i=0;i<aftermodifyContentList.size();i++){
                            if(aftermodifyContentList.get(i).get(KEY_C).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])){//分录序号相同就继续
                                List<Map<String,Object>> subEntryRows = (List<Map<String,Object>>)aftermodifyContentList.get(i).get(key.split("\\" + POINT)[2]);
                                if(subEntryRows!=null){
                                    for(int j = 0;j< subEntryRows.size();j++){
                                        keySet.add(Integer.parseInt(subEntryRows.get(j).get(KEY_C).toString().split("\\" + POINT)[1]));
                                    }
                                }
                            }
                        }
                    }
                    this.getModel().batchCreateNewEntryRow(TREEENTRYENTITY, keySet.size());
                    DynamicObjectCollection treeEntryEntityCollection = this.getModel().getEntryEntity(TREEENTRYENTITY);
                    for(int i=0;i<keySet.size();i++){
                        DynamicObject loopRow = treeEntryEntityCollection.get(i);
                        // Keys gain a fourth part, the sub row number, so "lines.2.sub" and row 1
                        // give "lines.2.sub.1"; fieldname is the clicked name plus that number.
                        loopRow.set(KEY_ENTRY_ROW, key + POINT + keySet.toArray()[i]);
                        loopRow.set(FIELDNAME, name + POINT + keySet.toArray()[i]);
                        loopRow.set(KEY_NEXT,SEP);
                        loopRow.set(STATUS, "--");
                    }
                }else if(key.split("\\" + POINT).length==4){
                    // 显示比较列
                    this.getView().setVisible(true, new String[]{ISSAME});
                    this.getView().updateControlMetadata(SUBENTRYENTITYLINE, text);
                    this.getView().setVisible(true, new String[]{L1, L2,L3,L4,ENTRYENTITY,ENTRYENTITYLINE,SUBENTRYENTITY,SUBENTRYENTITYLINE});
                    this.getModel().deleteEntryData(TREEENTRYENTITY);
                    LinkedHashMap<String, Object> beforemodifyContentMap = JSON.parseObject(this.getPageCache().get(BEFOREMODIFYCONTENT), new TypeReference<LinkedHashMap<String,Object>>() {});
                    LinkedHashMap<String, Object> aftermodifyContentMap = JSON.parseObject(this.getPageCache().get(AFTERMODIFYCONTENT), new TypeReference<LinkedHashMap<String,Object>>() {});
                    //分录字段key去重
                    Set<String> keySet = new LinkedHashSet<>();
                    //获取到分录行
                    List<Map<String,Object>> beforemodifyContentList = (List<Map<String,Object>>) beforemodifyContentMap.get(key.split("\\" + POINT)[0]);
                    List<Map<String,Object>> aftermodifyContentList = (List<Map<String,Object>>) aftermodifyContentMap.get(key.split("\\" + POINT)[0]);

                    if(beforemodifyContentList!=null){
                        for(int i=0;i<beforemodifyContentList.size();i++){
                            if(beforemodifyContentList.get(i).get(KEY_C).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])){
                                List<Map<String,Object>> subEntryRows = (List<Map<String,Object>>)beforemodifyContentList.get(i).get(key.split("\\" + POINT)[2]);
                                if(subEntryRows!=null){
                                    for(int j = 0;j< subEntryRows.size();j++){
                                        // The sub row matches when the text after the dot in its c
                                        // equals the fourth key part, again compared as strings.
                                        if(subEntryRows.get(j).get(KEY_C).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[3])){
                                            //进入子分录执行代码
                                            Iterator<Map.Entry<String,Object>> subsubEntryEntityLineIt = subEntryRows.get(j).entrySet().iterator();
                                            while(subsubEntryEntityLineIt.hasNext()) {
                                                Map.Entry<String,Object> next = subsubEntryEntityLineIt.next();
                                                String k = next.getKey();
                                                if(!(KEY_C.equals(k) || KEY_K.equals(k) || KEY_F.equals(k))){
                                                    keySet.add(k);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if(aftermodifyContentList!=null){
                        for(int i=0;i<aftermodifyContentList.size();i++){
                            if(aftermodifyContentList.get(i).get(KEY_C).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])){
                                List<Map<String,Object>> subEntryRows = (List<Map<String,Object>>)aftermodifyContentList.get(i).get(key.split("\\" + POINT)[2]);
                                if(subEntryRows!=null){
                                    for(int j = 0;j< subEntryRows.size();j++){
                                        if(subEntryRows.get(j).get(KEY_C).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[3])){
                                            //进入子分录执行代码
                                            Iterator<Map.Entry<String, Object>> subsubEntryEntityLineIt = subEntryRows.get(j).entrySet().iterator();
                                            while(subsubEntryEntityLineIt.hasNext()) {
                                                Map.Entry<String,Object> next = subsubEntryEntityLineIt.next();
                                                String k = next.getKey();
                                                if(!(KEY_C.equals(k) || KEY_K.equals(k) || KEY_F.equals(k))){
                                                    keySet.add(k);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    this.getModel().batchCreateNewEntryRow(TREEENTRYENTITY, keySet.size());
                    DynamicObjectCollection treeEntryEntityCollection = this.getModel().getEntryEntity(TREEENTRYENTITY);
                    for(int i=0;i<keySet.size();i++) {
                        DynamicObject loopRow = treeEntryEntityCollection.get(i);
                        if(beforemodifyContentList!=null){
                            for(Map<String,Object> map:beforemodifyContentList){
                                if(map.get(KEY_C).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])){
                                    List<Map<String,Object>> subEntryRows = (List<Map<String,Object>>)  map.get(key.split("\\" + POINT)[2]);
                                    if(subEntryRows!=null){
                                        for(Map<String,Object> subEntryEntityLine:subEntryRows){
                                            if(subEntryEntityLine.get(KEY_C).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[3])){
                                                Iterator<Map.Entry<String,Object>> subsubEntryEntityLineIt = subEntryEntityLine.entrySet().iterator();
                                                while(subsubEntryEntityLineIt.hasNext()) {
                                                    Map.Entry<String,Object> next = subsubEntryEntityLineIt.next();
                                                    String k = next.getKey();
                                                    Object v = next.getValue();
                                                    // For row i, only the entry whose key equals the
                                                    // i-th collected key supplies the caption from c and
                                                    // the before value from n.
                                                    if(k.equals(keySet.toArray()[i])){
                                                        loopRow.set(FIELDNAME,(((Map<?,?>)v)).get(KEY_C));
                                                        loopRow.set(BV,((Map<?,?>)v).get("n"));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if(aftermodifyContentList!=null){
                            for(Map<String,Object> map:aftermodifyContentList){
                                if(map.get(KEY_C).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])){
                                    List<Map<String,Object>> subEntryRows = (List<Map<String,Object>>)  map.get(key.split("\\" + POINT)[2]);
                                    if(subEntryRows!=null){
                                        for(Map<String,Object> subEntryEntityLine:subEntryRows){
                                            if(subEntryEntityLine.get(KEY_C).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[3])){
                                                Iterator<Map.Entry<String,Object>> subsubEntryEntityLineIt = subEntryEntityLine.entrySet().iterator();
                                                while(subsubEntryEntityLineIt.hasNext()) {
                                                    Map.Entry<String,Object> next = subsubEntryEntityLineIt.next();
                                                    String k = next.getKey();
                                                    Object v = next.getValue();
                                                    if(k.equals(keySet.toArray()[i])){
                                                        // The after side fills the caption only when the
                                                        // before side left it empty, then writes the after
                                                        // value.
                                                        String fieldName = (String)loopRow.get(FIELDNAME);
                                                        if(StringUtils.isEmpty(fieldName)){
                                                            //行中设置字段名称
                                                            loopRow.set(FIELDNAME,(((Map<?,?>)v)).get(KEY_C));
                                                        }
                                                        loopRow.set(AV,((Map<?,?>)v).get("n"));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Rows at this level never carry ">", so each one receives a same or
                        // difference status here.
                        if(!SEP.equals((loopRow).get(KEY_NEXT))){
                            if(!(loopRow).get(BV).equals((loopRow).get(AV))){
                                loopRow.set(STATUS,getMsgDifText());
                            }else {
                                loopRow.set(STATUS,getMsgSameText());
                            }
                        }
                    }
                    // Filters immediately when the checkbox is on, as at the entry-row level.
                    if(same){
                        change();
                    }
                }
            }
            // Runs after every drilling branch; the early return for a top-level key that is not
            // an entry property skips it.
            this.getView().updateView(TREEENTRYENTITY);
        }
    }


    /**
     * 设置单据头信息显示(修改区域)
     */
    private void setBillData(){
        // Removing the cached path makes propertyChanged see null and rebuild this top level when
        // the checkbox is cleared.
        this.getPageCache().remove(KEY_ENTRY_ROW);
        // Hides every level control, since the grid now shows the top level again.
        this.getView().setVisible(false, L1,L2,L3,L4,ENTRYENTITY,SUBENTRYENTITY,ENTRYENTITYLINE,SUBENTRYENTITYLINE);
        LinkedHashMap<String, Object> beforemodifyContentMap = JSON.parseObject(this.getPageCache().get(BEFOREMODIFYCONTENT), new TypeReference<LinkedHashMap<String,Object>>() {});
        LinkedHashMap<String, Object> aftermodifyContentMap = JSON.parseObject(this.getPageCache().get(AFTERMODIFYCONTENT), new TypeReference<LinkedHashMap<String,Object>>() {});
        //去除重复的
        Set<String> keySet = new LinkedHashSet<>();
        //获取更加分录体的key值设置新表格行中的key字段
        Set<String> containsEntryEntitykeySet = new LinkedHashSet<>();
        //获取日志中所有的key值(除c,k,f)
        Set<Map.Entry<String, Object>> beforemodifyContentEntrySet = beforemodifyContentMap.entrySet();
        Set<Map.Entry<String, Object>> aftermodifyContentEntrySet = aftermodifyContentMap.entrySet();
        Iterator<Map.Entry<String, Object>> beforeit = beforemodifyContentEntrySet.iterator();
        Iterator<Map.Entry<String, Object>> afterit = aftermodifyContentEntrySet.iterator();
        // Before keys first, then after keys, skipping c, k and f; entries are held apart and
        // appended after the plain fields at the next addAll.
        while (beforeit.hasNext()) {
            Map.Entry<String, Object> next = beforeit.next();
            String key = next.getKey();
            Object v = next.getValue();
            if(!(KEY_C.equals(key) || KEY_K.equals(key) || KEY_F.equals(key))){
                if(v instanceof List){
                    containsEntryEntitykeySet.add(key);
                    continue;
                }
                keySet.add(key);
            }
        }
        while (afterit.hasNext()) {
            Map.Entry<String, Object> next = afterit.next();
            String key = next.getKey();
            Object v = next.getValue();
            if(!(KEY_C.equals(key) || KEY_K.equals(key) || KEY_F.equals(key))){
                if(v instanceof List){
                    containsEntryEntitykeySet.add(key);
                    continue;
                }
                keySet.add(key);
            }
        }
        keySet.addAll(containsEntryEntitykeySet);
        //清空分录
        this.getModel().deleteEntryData(TREEENTRYENTITY);
        this.getModel().batchCreateNewEntryRow(TREEENTRYENTITY, keySet.size());
        DynamicObjectCollection treeEntryEntityCollection = this.getModel().getEntryEntity(TREEENTRYENTITY);
        for(int i=0;i<keySet.size();i++){
            DynamicObject loopRow = treeEntryEntityCollection.get(i);
            loopRow.set(KEY_ENTRY_ROW,keySet.toArray()[i]);
            Object beforeobj = beforemodifyContentMap.get(keySet.toArray()[i]);
            Object afterobj = aftermodifyContentMap.get(keySet.toArray()[i]);
            // An entry's fieldname is the part of its first row's c before the dot, and the row is
            // marked for drilling with "--" as status.
            if(beforeobj instanceof List){//分录字段
                String c = (String)(((Map<String,Object>)((List) beforeobj).get(0)).get("c"));
                loopRow.set(FIELDNAME,c.split("\\" + POINT)[0]);
                loopRow.set(KEY_NEXT,SEP);
                loopRow.set(STATUS,"--");
            }else{
                if(beforeobj != null){
                    //行中设置字段名称
                    loopRow.set(FIELDNAME,((Map<String,Object>)beforeobj).get("c"));
                    //行中设置修改前的值
                    loopRow.set(BV,((Map<String,Object>)beforeobj).get("n"));
                }
            }
            // The after side fills fieldname only if the before side did not, and writes the after
            // value for plain fields.
            String fieldName = (String)loopRow.get(FIELDNAME);
            if (afterobj instanceof List) {
                String c = (String)((Map<?,?>)((List<?>)afterobj).get(0)).get(KEY_C);
                if(StringUtils.isEmpty(fieldName)){
                    //行中设置字段名称
                    loopRow.set(FIELDNAME,c.split("\\" + POINT)[0]);
                }
                loopRow.set(KEY_NEXT,SEP);
                loopRow.set(STATUS,"--");
            }else {
                if(afterobj!=null){
                    if(StringUtils.isEmpty(fieldName)){
                        //行中设置字段名称
                        loopRow.set(FIELDNAME,((Map<?,?>)afterobj).get("c"));
                    }
                    //行中设置修改后的值
                    loopRow.set(AV,(String)((Map<?,?>)afterobj).get("n"));
                }
            }
            // Leaf rows get the same or difference text by equals on bv and av.
            if(!SEP.equals((loopRow).get(KEY_NEXT))){
                if(!(loopRow).get(BV).equals((loopRow).get(AV))){
                    loopRow.set(STATUS,getMsgDifText());
                }else {
                    loopRow.set(STATUS,getMsgSameText());
                }
            }
        }
        this.getView().updateView(TREEENTRYENTITY);
    }

    /**
     * 设置一级分录信息显示(修改分录)
     */
    private void setEntryEntity(){
        // Keeps only the entry-level controls visible, because everything deeper is being closed.
        this.getView().setVisible(false, L2,L3,L4,SUBENTRYENTITY,ENTRYENTITYLINE,SUBENTRYENTITYLINE);
        //获取分录行
        String key = this.getPageCache().get(KEY_ENTRY_ROW).split("\\" + POINT)[0];
        String name = this.getPageCache().get("name").split("\\" + POINT)[0];
        LinkedHashMap<String, Object> beforemodifyContentMap = JSON.parseObject(this.getPageCache().get(BEFOREMODIFYCONTENT), new TypeReference<LinkedHashMap<String,Object>>() {});
        LinkedHashMap<String, Object> AftermodifyContentMap = JSON.parseObject(this.getPageCache().get(AFTERMODIFYCONTENT), new TypeReference<LinkedHashMap<String,Object>>() {});
        //分录字段序号set去重,自动升序
        Set<Integer> keySet = new TreeSet<>();

        List<Map<String,Object>> beforemodifyContentList = (List<Map<String,Object>>) beforemodifyContentMap.get(key);
        if(beforemodifyContentList!=null){
            for(int i = 0;i<beforemodifyContentList.size();i++){
                String strKeySet = beforemodifyContentList.get(i).get(KEY_C).toString();
                //记录下所有key
                keySet.add(Integer.parseInt(strKeySet.split("\\" + POINT)[1]));
            }
        }
        List<Map<String,Object>> aftermodifyContentList = (List<Map<String,Object>>) AftermodifyContentMap.get(key);
        if(aftermodifyContentList!=null){
            for(int i = 0;i<aftermodifyContentList.size();i++){
                String strKeySet = aftermodifyContentList.get(i).get(KEY_C).toString();
                //记录下所有key
                keySet.add(Integer.parseInt(strKeySet.split("\\" + POINT)[1]));
            }
        }
        this.getModel().deleteEntryData(TREEENTRYENTITY);
        this.getModel().batchCreateNewEntryRow(TREEENTRYENTITY, keySet.size());
        DynamicObjectCollection treeEntryEntityCollection = this.getModel().getEntryEntity(TREEENTRYENTITY);

        for(int i=0;i<keySet.size();i++){
            DynamicObject loopRow = treeEntryEntityCollection.get(i);
            Object loopKeySetrow = keySet.toArray()[i];
            loopRow.set(KEY_ENTRY_ROW,key + POINT + loopKeySetrow);
            if(beforemodifyContentList != null){
                // fieldname is the text before the dot in the first before row's c plus ".N"; the
                // after side's first row is used only when there is no before list, and an empty
                // list has no first row.
                loopRow.set(FIELDNAME,beforemodifyContentList.get(0).get(KEY_C).toString().split("\\" + POINT)[0] + POINT + loopKeySetrow);
            }
            if(aftermodifyContentList != null){
                String fieldName = (String)loopRow.get(FIELDNAME);
                if(StringUtils.isEmpty(fieldName)){
                    loopRow.set(FIELDNAME,aftermodifyContentList.get(0).get(KEY_C).toString().split("\\" + POINT)[0] + POINT + loopKeySetrow);
                }
            }
            // 添加状态列和状态样式,如果为分录将不显示
            loopRow.set(KEY_NEXT,SEP);
            loopRow.set(STATUS, "--");
        }
        this.getView().updateView(TREEENTRYENTITY);
    }

    /**
     * Rebuilds the field list of one entry row from the cached path, which must have at least two
     * dot parts.
     */
    private void setEntryEntityLine(){
        this.getView().setVisible(false, L3,L4,SUBENTRYENTITY,SUBENTRYENTITYLINE);
        // Cuts the cached path to its first two parts and stores it back, so "lines.2.sub.1"
        // becomes "lines.2" and a later checkbox toggle rebuilds this level.
        String key = this.getPageCache().get(KEY_ENTRY_ROW).split("\\" + POINT)[0] + POINT + this.getPageCache().get(KEY_ENTRY_ROW).split("\\" + POINT)[1];
        this.getPageCache().put(KEY_ENTRY_ROW, key);
        this.getModel().deleteEntryData(TREEENTRYENTITY);
        LinkedHashMap<String, Object> beforemodifyContentMap = JSON.parseObject(this.getPageCache().get(BEFOREMODIFYCONTENT), new TypeReference<LinkedHashMap<String,Object>>() {});
        LinkedHashMap<String, Object> aftermodifyContentMap = JSON.parseObject(this.getPageCache().get(AFTERMODIFYCONTENT), new TypeReference<LinkedHashMap<String,Object>>() {});
        //分录字段key去重
        Set<String> keySet = new LinkedHashSet<>();
        //获取更加分录体的key值设置新表格行中的key字段
        Set<String> containsEntryEntitykeySet = new LinkedHashSet<>();
        //获取到分录行
        List<Map<String,Object>> beforemodifyContentList = (List<Map<String,Object>>) beforemodifyContentMap.get(key.split("\\" + POINT)[0]);
        List<Map<String,Object>> aftermodifyContentList = (List<Map<String,Object>>) aftermodifyContentMap.get(key.split("\\" + POINT)[0]);

        // Fields of the entry row whose c number equals the second path part; subentry lists are
        // held apart and appended after the plain fields.
        if(beforemodifyContentList!=null){
            for(Map<String,Object> map:beforemodifyContentList){
                if(map.get(KEY_C).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])){
                    Iterator<Map.Entry<String,Object>> it = map.entrySet().iterator();
                    while(it.hasNext()) {
                        Map.Entry<String,Object> next = it.next();
                        String k = next.getKey();
                        Object v = next.getValue();
                        if(!(KEY_C.equals(k) || KEY_K.equals(k) || KEY_F.equals(k))){
                            if(v instanceof List){
                                containsEntryEntitykeySet.add(k);
                                continue;
                            }
                            keySet.add(k);
                        }
                    }
                }
            }
        }
        if(aftermodifyContentList!=null){
            for(Map<String,Object> map:aftermodifyContentList){
                if(map.get(KEY_C).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])){
                    Iterator<Map.Entry<String,Object>> it = map.entrySet().iterator();
                    while(it.hasNext()) {
                        Map.Entry<String,Object> next = it.next();
                        String k = next.getKey();
                        Object v = next.getValue();
                        if(!(KEY_C.equals(k) || KEY_K.equals(k) || KEY_F.equals(k))){
                            if(v instanceof List){
                                containsEntryEntitykeySet.add(k);
                                continue;
                            }
                            keySet.add(k);
                        }
                    }
                }
            }
        }
        keySet.addAll(containsEntryEntitykeySet);
        this.getModel().batchCreateNewEntryRow("treeentryentity", keySet.size());
        DynamicObjectCollection treeEntryEntityCollection = this.getModel().getEntryEntity("treeentryentity");

        for(int i=0;i<keySet.size();i++) {
            DynamicObject loopRow = treeEntryEntityCollection.get(i);
            // Fills row i from the matched before row map: a list value becomes a drill row with
            // the three-part key, and a plain value gives caption and before value.
            if(beforemodifyContentList!=null){
                for(Map<String,Object> map:beforemodifyContentList){
                    if(map.get("c").toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])){
                        Object beforeobj = map.get(keySet.toArray()[i]);
                        if(beforeobj instanceof List){
                            loopRow.set("key",key + POINT + keySet.toArray()[i]);
                            loopRow.set("fieldname",((Map<?,?>)((List<?>) beforeobj).get(0)).get(KEY_C).toString().split("\\" + POINT)[0]);
                            loopRow.set(KEY_NEXT,SEP);
                            loopRow.set(STATUS, "--");
                        }else{
                            if(beforeobj != null){
                                loopRow.set("fieldname",((Map<?,?>)beforeobj).get("c"));
                                loopRow.set("bv",((Map<?,?>)beforeobj).get("n"));
                            }
                        }
                    }
                }
            }

            // After-side fill; its caption is used only when fieldname is still empty.
            if(aftermodifyContentList!=null){
                for(Map<String,Object> map:aftermodifyContentList){
                    if(map.get("c").toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])){
                        Object afterobj = map.get(keySet.toArray()[i]);
                        String fieldName = (String)loopRow.get(FIELDNAME);
                        if(afterobj instanceof List){
                            loopRow.set("key", key + POINT +  keySet.toArray()[i]);
                            if(StringUtils.isEmpty(fieldName)){
                                loopRow.set(FIELDNAME,((Map<?,?>)((List<?>) afterobj).get(0)).get(KEY_C).toString().split("\\" + POINT)[0]);
                            }
                            loopRow.set(KEY_NEXT,SEP);
                            loopRow.set(STATUS, "--");
                        }else {
                            if(afterobj != null){
                                if(StringUtils.isEmpty(fieldName)){
                                    loopRow.set(FIELDNAME,((Map<?,?>)afterobj).get("c"));
                                }
                                loopRow.set(AV,((Map<?,?>)afterobj).get("n"));
                            }
                        }
                    }
                }
            }
            // Leaf rows are compared with equals on bv and av, drill rows keep "--".
            if(!SEP.equals((loopRow).get(KEY_NEXT))){
                if(!(loopRow).get(BV).equals((loopRow).get(AV))){
                    loopRow.set(STATUS,getMsgDifText());
                }else {
                    loopRow.set(STATUS,getMsgSameText());
                }
            }
        }
        this.getView().updateView(TREEENTRYENTITY);
    }

    /**
     * 设置二级分录信息显示(修改分录)
     */
    private void setSubEntryEntity(){
        this.getView().setVisible(false, L4,SUBENTRYENTITYLINE);
        String key = this.getPageCache().get(KEY_ENTRY_ROW);
        String name = this.getPageCache().get("name").split("\\" + POINT)[0];
        this.getModel().deleteEntryData(TREEENTRYENTITY);
        LinkedHashMap<String, Object> beforemodifyContentMap = JSON.parseObject(this.getPageCache().get(BEFOREMODIFYCONTENT), new TypeReference<LinkedHashMap<String,Object>>() {});
        LinkedHashMap<String, Object> aftermodifyContentMap = JSON.parseObject(this.getPageCache().get(AFTERMODIFYCONTENT), new TypeReference<LinkedHashMap<String,Object>>() {});
        //分录字段序号set去重,自动升序
        Set<Integer> keySet = new TreeSet<Integer>();
        List<Map<String,Object>> beforemodifyContentList = (List<Map<String,Object>>) beforemodifyContentMap.get(key.split("\\" + POINT)[0]);
        if(beforemodifyContentList!=null){
            for(int i=0;i<beforemodifyContentList.size();i++){
                if(beforemodifyContentList.get(i).get(KEY_C).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])){
                    List<Map<String,Object>> subEntryRows = (List<Map<String,Object>>)beforemodifyContentList.get(i).get(key.split("\\" + POINT)[2]);
                    if(subEntryRows!=null){
                        for(int j = 0;j< subEntryRows.size();j++){
                            keySet.add(Integer.parseInt(subEntryRows.get(j).get(KEY_C).toString().split("\\" + POINT)[1]));
                        }
                    }
                }
            }
        }
        List<Map<String,Object>> aftermodifyContentList = (List<Map<String,Object>>) aftermodifyContentMap.get(key.split("\\" + POINT)[0]);
        if(aftermodifyContentList!=null){
            for(int i=0;i<aftermodifyContentList.size();i++){
                if(aftermodifyContentList.get(i).get(KEY_C).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])){//分录序号相同就继续
                    List<Map<String,Object>> subEntryRows = (List<Map<String,Object>>)aftermodifyContentList.get(i).get(key.split("\\" + POINT)[2]);
                    if(subEntryRows!=null){
                        for(int j = 0;j< subEntryRows.size();j++){
                            keySet.add(Integer.parseInt(subEntryRows.get(j).get(KEY_C).toString().split("\\" + POINT)[1]));
                        }
                    }
                }
            }
        }
        this.getModel().batchCreateNewEntryRow(TREEENTRYENTITY, keySet.size());
        DynamicObjectCollection treeEntryEntityCollection = this.getModel().getEntryEntity(TREEENTRYENTITY);
        for(int i=0;i<keySet.size();i++){
            DynamicObject loopRow = treeEntryEntityCollection.get(i);
            // Rebuilds the key from parts 0 to 2 plus the row number, so a cached "lines.2.sub.1"
            // gives rows "lines.2.sub.1", "lines.2.sub.2" and so on whatever its fourth part was.
            loopRow.set(KEY_ENTRY_ROW, key.split("\\" + POINT)[0] + POINT + key.split("\\" + POINT)[1] + POINT + key.split("\\" + POINT)[2] + POINT + keySet.toArray()[i]);
            loopRow.set(FIELDNAME, name + POINT + keySet.toArray()[i]);
            loopRow.set(KEY_NEXT,SEP);
            loopRow.set(STATUS, "--");
        }
        this.getView().updateView(TREEENTRYENTITY);
    }

    /**
     * 设置二级子分录行信息显示
     */
    private void setSubEntryEntityLine(){
        String key = this.getPageCache().get(KEY_ENTRY_ROW);
        this.getModel().deleteEntryData(TREEENTRYENTITY);
        LinkedHashMap<String, Object> beforemodifyContentMap = JSON.parseObject(this.getPageCache().get(BEFOREMODIFYCONTENT), new TypeReference<LinkedHashMap<String,Object>>() {});
        LinkedHashMap<String, Object> aftermodifyContentMap = JSON.parseObject(this.getPageCache().get(AFTERMODIFYCONTENT), new TypeReference<LinkedHashMap<String,Object>>() {});
        //分录字段key去重
        Set<String> keySet = new LinkedHashSet<>();
        //获取到分录行
        List<Map<String,Object>> beforemodifyContentList = (List<Map<String,Object>>) beforemodifyContentMap.get(key.split("\\" + POINT)[0]);
        List<Map<String,Object>> aftermodifyContentList = (List<Map<String,Object>>) aftermodifyContentMap.get(key.split("\\" + POINT)[0]);
        // Keys come from the sub row whose c number equals the fourth path part inside the entry
        // row matched by the second part; c, k and f are skipped.
        if(beforemodifyContentList!=null){
            for(int i=0;i<beforemodifyContentList.size();i++){
                if(beforemodifyContentList.get(i).get(KEY_C).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])){
                    List<Map<String,Object>> subEntryRows = (List<Map<String,Object>>)beforemodifyContentList.get(i).get(key.split("\\" + POINT)[2]);
                    if(subEntryRows!=null){
                        for(int j = 0;j< subEntryRows.size();j++){
                            if(subEntryRows.get(j).get(KEY_C).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[3])){
                                //进入子分录执行代码
                                Iterator<Map.Entry<String,Object>> subsubEntryEntityLineIt = subEntryRows.get(j).entrySet().iterator();
                                while(subsubEntryEntityLineIt.hasNext()) {
                                    Map.Entry<String,Object> next = subsubEntryEntityLineIt.next();
                                    String k = next.getKey();
                                    if(!(KEY_C.equals(k) || KEY_K.equals(k) || KEY_F.equals(k))){
                                        keySet.add(k);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if(aftermodifyContentList!=null){
            for(int i=0;i<aftermodifyContentList.size();i++){
                if(aftermodifyContentList.get(i).get(KEY_C).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])){
                    List<Map<String,Object>> subEntryRows = (List<Map<String,Object>>)aftermodifyContentList.get(i).get(key.split("\\" + POINT)[2]);
                    if(subEntryRows!=null){
                        for(int j = 0;j< subEntryRows.size();j++){
                            if(subEntryRows.get(j).get(KEY_C).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[3])){
                                //进入子分录执行代码
                                Iterator<Map.Entry<String, Object>> subsubEntryEntityLineIt = subEntryRows.get(j).entrySet().iterator();
                                while(subsubEntryEntityLineIt.hasNext()) {
                                    Map.Entry<String,Object> next = subsubEntryEntityLineIt.next();
                                    String k = next.getKey();
                                    if(!(KEY_C.equals(k) || KEY_K.equals(k) || KEY_F.equals(k))){
                                        keySet.add(k);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        this.getModel().batchCreateNewEntryRow(TREEENTRYENTITY, keySet.size());
        DynamicObjectCollection treeEntryEntityCollection = this.getModel().getEntryEntity(TREEENTRYENTITY);
        for(int i=0;i<keySet.size();i++) {
            DynamicObject loopRow = treeEntryEntityCollection.get(i);
            // For row i, the entry whose key equals the i-th collected key supplies the caption
            // and before value; its value is cast to a Map.
            if(beforemodifyContentList!=null){
                for(Map<String,Object> map:beforemodifyContentList){
                    if(map.get(KEY_C).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])){
                        List<Map<String,Object>> subEntryRows = (List<Map<String,Object>>) map.get(key.split("\\" + POINT)[2]);
                        if(subEntryRows!=null){
                            for(Map<String,Object> subEntryEntityLine:subEntryRows){
                                if(subEntryEntityLine.get(KEY_C).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[3])){
                                    Iterator<Map.Entry<String,Object>> subsubEntryEntityLineIt = subEntryEntityLine.entrySet().iterator();
                                    while(subsubEntryEntityLineIt.hasNext()) {
                                        Map.Entry<String,Object> next = subsubEntryEntityLineIt.next();
                                        String k = next.getKey();
                                        Object v = next.getValue();
                                        if(k.equals(keySet.toArray()[i])){
                                            loopRow.set(FIELDNAME,(((Map<?,?>)v)).get(KEY_C));
                                            loopRow.set(BV,((Map<?,?>)v).get("n"));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // After-side fill; the caption is used only when the before side left fieldname empty.
            if(aftermodifyContentList!=null){
                for(Map<String,Object> map:aftermodifyContentList){
                    if(map.get(KEY_C).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[1])){
                        List<Map<String,Object>> subEntryRows = (List<Map<String,Object>>)  map.get(key.split("\\" + POINT)[2]);
                        if(subEntryRows!=null){
                            for(Map<String,Object> subEntryEntityLine:subEntryRows){
                                if(subEntryEntityLine.get(KEY_C).toString().split("\\" + POINT)[1].equals(key.split("\\" + POINT)[3])){
                                    Iterator<Map.Entry<String,Object>> subsubEntryEntityLineIt = subEntryEntityLine.entrySet().iterator();
                                    while(subsubEntryEntityLineIt.hasNext()) {
                                        Map.Entry<String,Object> next = subsubEntryEntityLineIt.next();
                                        String k = next.getKey();
                                        Object v = next.getValue();
                                        if(k.equals(keySet.toArray()[i])){
                                            String fieldName = (String)loopRow.get(FIELDNAME);
                                            if(StringUtils.isEmpty(fieldName)){
                                                //行中设置字段名称
                                                loopRow.set(FIELDNAME,(((Map<?,?>)v)).get(KEY_C));
                                            }
                                            loopRow.set(AV,((Map<?,?>)v).get("n"));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Each row at this level is a leaf and gets a same or difference status.
            if(!SEP.equals((loopRow).get(KEY_NEXT))){
                if(!(loopRow).get(BV).equals((loopRow).get(AV))){
                    loopRow.set(STATUS,getMsgDifText());
                }else {
                    loopRow.set(STATUS,getMsgSameText());
                }
            }
        }
        this.getView().updateView(TREEENTRYENTITY);
    }

    /**
     * 页签单击事件
     * @param evt
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        // Current checkbox value, read before rebuilding so the filter matches what the user sees.
        boolean same = (Boolean)this.getModel().getValue(ISSAME);
        String key = control.getKey();
        switch(key){
            case BILL:
                //显示比较列
                this.getView().setVisible(true, new String[]{ISSAME});
                //修改区域
                setBillData();
                if(same){
                    change();
                }
                break;
            case ENTRYENTITY:
                this.getView().setVisible(false, new String[]{ISSAME});
                setEntryEntity();
                break;
            case ENTRYENTITYLINE:
                this.getView().setVisible(true, new String[]{ISSAME});
                setEntryEntityLine();
                if(same){
                    change();
                }
                break;
            case SUBENTRYENTITY:
                this.getView().setVisible(false, new String[]{ISSAME});
                setSubEntryEntity();
                break;
            default:
                break;
        }
    }

    /**
     * 复选框事件
     * @param e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // 是否支持比较
        //比较列变化要求能够根据当前节点进行还原
        if (!ISSAME.equals(e.getProperty().getName())) {
            return;
        }else{
            // The new value is cast to Boolean, so the field must hold one.
            boolean flag = (Boolean)e.getChangeSet()[0].getNewValue();
            if(flag){ // true
                change();
            }else{ // false
                String key = this.getPageCache().get(KEY_ENTRY_ROW);
                // No cached path means the top level, as on first load or after setBillData
                // removed it.
                if(key==null){
                    setBillData();
                }else{
                    // A path with no dot is the entry row list, where the checkbox is hidden; it
                    // returns without a refresh.
                    if(!key.contains(POINT)){
                        return;
                    }else{
                        // Two parts rebuild an entry row's fields and four parts a sub row's
                        // fields; three parts rebuild nothing, since the checkbox is hidden at
                        // that level.
                        if(key.split("\\" + POINT).length==2){
                            setEntryEntityLine();
                        }else if(key.split("\\" + POINT).length==4){
                            setSubEntryEntityLine();
                        }
                    }
                }
                this.getView().updateView(TREEENTRYENTITY);
            }
        }
    }


    /**
     * 根据开关刷新分录
     * 实现思路
     *    当进行修改"支持比较"按钮时,判断开关状态
     *      如果true,则根据修改前和修改后的值进行筛选
     *      如果false,则显示全部
     */
    private void change(){
        DynamicObjectCollection treeEntryEntityCollection = this.getModel().getEntryEntity(TREEENTRYENTITY);
        // The kept row objects are held here so their values can still be read after
        // deleteEntryData clears the grid below.
        DynamicObjectCollection resultCollection = new DynamicObjectCollection();

        for(int i=0;i<treeEntryEntityCollection.size();i++){
            Object bv = treeEntryEntityCollection.get(i).get(BV);
            Object av = treeEntryEntityCollection.get(i).get(AV);
            String next = treeEntryEntityCollection.get(i).getString(KEY_NEXT);
            // bv.equals(av) is called on the before value, so each row reaching this test is
            // expected to hold a non-null bv.
            if(SEP.equals(next) || !bv.equals(av)){
                resultCollection.add(treeEntryEntityCollection.get(i));
            }
        }

        //清空分录
        this.getModel().deleteEntryData(TREEENTRYENTITY);
        //如果过滤完数据有,则填入
        if(resultCollection.size()>0){
            //批量新增行
            this.getModel().batchCreateNewEntryRow(TREEENTRYENTITY, resultCollection.size());
        }
        DynamicObjectCollection rebuiltRows = this.getModel().getEntryEntity(TREEENTRYENTITY);
        for(int i=0;i<resultCollection.size();i++){
            DynamicObject loopRow = rebuiltRows.get(i);
            // Only these six columns are copied to the new rows; any other column of the old rows
            // is not carried over.
            loopRow.set(KEY_ENTRY_ROW,resultCollection.get(i).get(KEY_ENTRY_ROW));
            loopRow.set(FIELDNAME,resultCollection.get(i).get(FIELDNAME));
            loopRow.set(BV,resultCollection.get(i).get(BV));
            loopRow.set(AV,resultCollection.get(i).get(AV));
            loopRow.set(KEY_NEXT,resultCollection.get(i).get(KEY_NEXT));
            loopRow.set(STATUS, resultCollection.get(i).get(STATUS));
        }
        this.getView().updateView(TREEENTRYENTITY);
    }
    /**
     * 值大小比较,动态显示颜色
     * @param e
     */
    @Override
    public void entryGridBindData(EntryGridBindDataEvent e) {
        TreeEntryGrid treeEntryGrid = this.getControl(TREEENTRYENTITY);
        // The status cell gets a green colour for "same", blue for "different", and the blackColor
        // value for anything else, such as the "--" of drill-down rows.
        String blackColor = "#000000";
        String greenColor = "#26B175";
        String blueColor = "#55A0F5";
        //获取分录行集合
        List<RowDataEntity> rows = e.getRows();
        List<CellStyle> cellstylelist = new ArrayList<>();
        boolean isExistNext = false;
        // Stops at the first row holding ">"; with no rows the flag stays false and the next
        // column is hidden.
        for(int i = 0;i<rows.size();i++){
            if (SEP.equals(rows.get(i).getDataEntity().get(KEY_NEXT))) {
                isExistNext = true;
                break;
            }
        }
        // One style per row, addressed by the row's position i within this bind.
        for(int i = 0;i<rows.size();i++){
            //根据对应的行设置颜色
            if(getMsgSameText().equals(rows.get(i).getDataEntity().get(STATUS))){
                CellStyle cellStyle = new CellStyle (); // 创建一个单元格样式对象
                cellStyle.setRow(i); // 指定行
                cellStyle.setForeColor(greenColor); // 设置前景颜色为greenColor
                cellStyle.setFieldKey(STATUS); // 指定字段名
                cellStyle.setStyles(); // 设置样式
                cellstylelist.add(cellStyle); // 将样式对象添加到列表中
            }else if(getMsgDifText().equals(rows.get(i).getDataEntity().get(STATUS))){
                CellStyle cellStyle = new CellStyle (); // 创建一个单元格样式对象
                cellStyle.setRow(i); // 指定行
                cellStyle.setForeColor(blueColor); // 设置前景颜色为blueColor
                cellStyle.setFieldKey(STATUS); // 指定字段名
                cellStyle.setStyles(); // 设置样式
                cellstylelist.add(cellStyle); // 将样式对象添加到列表中
            }else{
                CellStyle cellStyle = new CellStyle (); // 创建一个单元格样式对象
                cellStyle.setRow(i); // 指定行
                cellStyle.setForeColor(blackColor); // 设置前景颜色为blackColor
                cellStyle.setFieldKey(STATUS); // 指定字段名
                cellStyle.setStyles(); // 设置样式
                cellstylelist.add(cellStyle); // 将样式对象添加到列表中
            }

        }
        // 应用行样式
        treeEntryGrid.setCellStyle(cellstylelist);
        // The next column is hidden at leaf-only levels, where no row can be opened.
        if(!isExistNext){
            this.getView().setVisible(false, KEY_NEXT);
        }else {
            this.getView().setVisible(true, KEY_NEXT);
        }
    }
}
