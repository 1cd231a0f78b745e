/*
 * Drives an operation-log list form: a time-range combo, two date fields and a search box feed an
 * ESDataProvider that supplies the list rows. Choosing a preset in the combo computes start and
 * end dates, writes them to the model and triggers the refresh operation; editing the dates by
 * hand is validated against a three-month window before refreshing. Every refresh passes through
 * beforeDoOperation, which can cancel it and otherwise shows a loading mask that afterDoOperation
 * hides, and then beforeCreateListDataProvider reads the model fields into a new provider. Row
 * opens and hyperlinks go to a view-only bill tab, and setFilter rejects opdate filters wider than
 * about three months.
 */
package kd.bos.form.plugin.logbill;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.RequestContextInfo;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.id.ID;
import kd.bos.list.DecimalListColumn;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.logorm.LogORM;
import kd.bos.logorm.datasource.dc.MCApi;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.service.KDDateUtils;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.lang3.time.DateUtils;

/**
 * Acts both as the list plugin and as the enter listener of the searchap control, so search() is
 * called back on this same instance.
 */
@SdkPublic
public class LogBillListPlugin extends AbstractListPlugin implements SearchEnterListener {

    private static final Log log = LogFactory.getLog(LogBillListPlugin.class);

    /**
     * Model field keys for the range bounds; beforeCreateListDataProvider passes their values to
     * the provider, and the fields are shown only when the combo is set to custom.
     */
    public static final String DT_START = "dtstart";
    public static final String DT_END = "dtend";
    /**
     * Holds the last search as a JSON string, or an empty string when the event carried no fields;
     * it is the channel from search() to the data provider.
     */
    public static final String SEARCHFIELDS = "txtsearchfields";
    public static final String BT_NVIEW = "btnview";
    public static final String TODAY = "today";
    public static final String WEEK = "week";
    public static final String MONTH = "month";
    public static final String THREEMONTH = "threemonth";
    /**
     * Combo values handled by propertyChanged: a numeric string counts minutes back from now,
     * today, week, month and threemonth are calendar presets, and custom reveals the date fields.
     */
    public static final String CMB_TIME = "cmbtime";
    private static final String BOS_FORM_BUSINESS = "bos-form-business";
    public static final String TXT_INIT = "txtinit";
    public static final String NO_INIT = "0";
    // 标准字段列表:
    // 操作名称 操作描述 操作日期 操作人员
    private static Set<String> standardColumns = new HashSet<>(8);
    static {
        // Hyperlink clicks on a row open the log bill only for these four columns; a click on any
        // other column is cancelled and only logged.
        standardColumns.add("username");
        standardColumns.add("opname");
        standardColumns.add("opdesc");
        standardColumns.add("opdate");
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Casting only after the instanceof check keeps a form whose searchap control is of
        // another type from failing here; this registration is what routes enter presses to
        // search().
        Control ctl = this.getView().getControl("searchap");
        if (ctl instanceof Search) {
            Search searchap = (Search) this.getView().getControl("searchap");
            if (searchap != null) {
                searchap.addEnterListener(this);
            }
        }

    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    @Override
    public void search(SearchEnterEvent searchEnterEvent) {

        // Other forms using this plugin skip the search handling entirely.
        if (!"bos_loglist".equals(this.getView().getFormShowParameter().getFormId())) {
            return;
        }

        // The value goes into the model rather than a field so that the refresh below rebuilds the
        // provider with it through beforeCreateListDataProvider.
        if (searchEnterEvent.getSearchFields() == null) {
            this.getModel().setValue(SEARCHFIELDS, "");
        } else {
            this.getModel().setValue(SEARCHFIELDS,
                SerializationUtils.toJsonString(searchEnterEvent.getSearchFields()));
        }

        this.getView().invokeOperation("refresh");
    }

    /**
     * Gates the refresh from the date-field branch of propertyChanged: cleared while a combo
     * preset writes both dates, set again after its one explicit refresh, and set whenever both
     * dates are present and pass validation.
     */
    private boolean canDoRefresh = false;

    @Override
    public void propertyChanged(PropertyChangedArgs e) {

        if (CMB_TIME.equals(e.getProperty().getName())) {
            Object value = this.getModel().getValue(e.getProperty().getName());

            if (value == null || !StringUtils.isNotBlank(value)) {
                return;
            }
            if ("custom".equals(value)) {
                // Custom only reveals the date fields and the label; no dates are written and no
                // refresh runs until the user edits them.
                getView().setVisible(true, DT_START, DT_END, "labelap");
                return;
            }

            getView().setVisible(false, DT_START, DT_END, "labelap");
            Date start = null;
            Date end = null;

            // Example: 30 gives an end truncated to the minute, so at 10:47:31 the range is
            // 10:17:00 to 10:47:00; 120 truncates to the hour, giving 08:00 to 10:00. These ranges
            // are not widened to the end of the day.
            if (StringUtils.isNumeric((String)value)) {
                int interval = Integer.parseInt((String)value);
                // 小于60分钟的，取到分
                if (interval < 60) {
                    end = DateUtils.truncate(new Date(), Calendar.MINUTE);
                } else {
                    end = DateUtils.truncate(new Date(), Calendar.HOUR);
                }

                start = KDDateUtils.addMinutes(end, -1 * interval);
            } else {
                // Presets put start at midnight and end is then widened by getEndDays, so today
                // covers the whole current day, week runs from start through start plus six days,
                // and month ends on the last day of the month.
                if (TODAY.equals(value)) {
                    start = KDDateUtils.today();
                    end = start;
                }

                if (WEEK.equals(value)) {
                    start = KDDateUtils.getTheWeekStart(0);
                    end = DateUtils.addDays(start, 6);
                }

                if (MONTH.equals(value)) {
                    start = KDDateUtils.getTheMonthStart(0);
                    end = DateUtils.addDays(DateUtils.addMonths(start, 1), -1);
                }

                if (THREEMONTH.equals(value)) {
                    // Counts back three calendar months from today's midnight, and getEndDays then
                    // moves the end to the last millisecond of today.
                    end = DateUtils.truncate(new Date(), Calendar.DAY_OF_MONTH);
                    start = DateUtils.addMonths(end, -3);
                }

                // An unrecognised non-numeric value leaves start null and is reported as an error
                // instead of refreshing with no range.
                if (null == start) {
                    throw new KDException(BosErrorCode.bOS, new Object[] {String.format("error:%s", value)});
                }
                end = getEndDays(end);
            }

            // The flag is false during both setValue calls, and exactly one refresh is invoked
            // after both dates are in place.
            canDoRefresh = false;
            this.getModel().setValue(DT_START, start);
            this.getModel().setValue(DT_END, end);
            this.getView().invokeOperation("refresh");
            canDoRefresh = true;
        }

        // Both bounds are reread from the model, so a change to either field validates the pair;
        // while one is still null no validation runs and a refresh happens only if the flag is
        // already set.
        if (DT_START.equals(e.getProperty().getName()) || DT_END.equals(e.getProperty().getName())) {
            Date start = (Date)this.getModel().getValue(DT_START);
            Date end = (Date)this.getModel().getValue(DT_END);
            if (end != null && start != null) {
                if (!isValidateDateRange(start, end, e.getProperty().getName())) {
                    return;
                }
                canDoRefresh = true;
            }

            if (canDoRefresh) {
                this.getView().invokeOperation("refresh");
            }
        }
    }

    /**
     * Checks run only in custom mode. The order message names the field just edited, then the span
     * limit applies; returning false skips the refresh but leaves the edited value in the model.
     */
    private boolean isValidateDateRange(Date start, Date end, String propName) {
        if ("custom".equals(this.getModel().getValue(CMB_TIME))) {
            if (DT_START.equals(propName) && start.after(end)) {
                getView().showTipNotification(
                    ResManager.loadKDString("起始时间需要小于结束时间。", "LogBillListPlugin_5", BOS_FORM_BUSINESS, new Object[0]));
                return false;
            } else if (DT_END.equals(propName) && end.before(start)) {
                getView().showTipNotification(
                    ResManager.loadKDString("结束时间需要大于起始时间。", "LogBillListPlugin_6", BOS_FORM_BUSINESS, new Object[0]));
                return false;
            }

            if (!isValidThreeMonth(start, end)) {
                getView().showTipNotification(
                    ResManager.loadKDString("操作时间查询范围不能超过3个月。", "LogBillListPlugin_7", BOS_FORM_BUSINESS, new Object[0]));
                return false;
            }
        }

        return true;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        if (args.getSource() instanceof FormOperate) {
            FormOperate operate = (FormOperate)args.getSource();
            // getProperty guards forms without the dtstart field; on those the refresh goes ahead
            // without checks but still shows the loading mask.
            if ("refresh".equals(operate.getOperateKey()) && this.getModel().getProperty(DT_START) != null) {
                Date start = (Date)this.getModel().getValue(DT_START);
                Date end = (Date)this.getModel().getValue(DT_END);
                if (start != null && end != null) {
                    // An inverted range cancels the refresh in any combo mode, while the
                    // three-month span is enforced here only in custom mode, where the dates come
                    // from the user.
                    if (end.before(start)) {
                        args.setCancel(true);
                        this.getView().showTipNotification(
                            ResManager.loadKDString("结束时间需要大于起始时间。", "LogBillListPlugin_6", BOS_FORM_BUSINESS, new Object[0]));
                        return;
                    }

                    if ("custom".equals(this.getModel().getValue(CMB_TIME)) && !isValidThreeMonth(start, end)) {
                        args.setCancel(true);
                        this.getView().showTipNotification(
                            ResManager.loadKDString("操作时间查询范围不能超过3个月。", "LogBillListPlugin_7", BOS_FORM_BUSINESS, new Object[0]));
                        return;
                    }
                }

                // Shown only when the refresh is not cancelled; afterDoOperation hides it once the
                // refresh operation has run.
                this.getView().showLoading(new LocaleString(
                    ResManager.loadKDString("正在加载...", "LogBillListPlugin_8", BOS_FORM_BUSINESS, new Object[0])));
            }

        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if (args.getSource() instanceof FormOperate) {
            FormOperate operate = (FormOperate)args.getSource();
            if ("refresh".equals(operate.getOperateKey())) {
                this.getView().hideLoading();
            }
        }
    }

    /**
     * Example: a start at 09:00 on the 10th allows an end up to 23:59:59.999 on the 10th three
     * months later, and any later end fails. addMonths clamps to the last day of a shorter month.
     */
    private boolean isValidThreeMonth(Date start, Date end) {
        // 起始时间加3个月后当天的结束时刻
        if (getEndDays(DateUtils.addMonths(start, 3)).before(end)) {
            return false;
        }

        return true;
    }

    /**
     * Returns the last millisecond of the given day by truncating to midnight, adding a day and
     * stepping back 1 ms, so 14:25 becomes 23:59:59.999 of the same day.
     */
    private Date getEndDays(Date date) {
        date = DateUtils.truncate(date, Calendar.DAY_OF_MONTH);
        date = KDDateUtils.addDays(date, 1);
        date = KDDateUtils.addMilliseconds(date, -1);
        return date;
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // A new provider is built on every list data request from the current model values; a
        // missing model property leaves its bound null or the search empty.
        ESDataProvider esDataProvider = new ESDataProvider(this.getView());
        Date dtstart = null;
        Date dtend = null;

        String search = "";
        if (this.getModel().getProperty(DT_START) != null) {
            dtstart = (Date)this.getModel().getValue(DT_START);
        }

        if (this.getModel().getProperty(DT_END) != null) {
            dtend = (Date)this.getModel().getValue(DT_END);
        }

        if (this.getModel().getProperty(SEARCHFIELDS) != null) {
            search = (String)this.getModel().getValue(SEARCHFIELDS);
        }

        if (this.getModel().getProperty(CMB_TIME) != null) {
            // With today selected the bounds are recomputed on each request, so the range follows
            // the current date; they are written back to the model and the date fields are hidden.
            if (TODAY.equals(this.getModel().getValue(CMB_TIME))) {
                dtstart = KDDateUtils.today();
                dtend = getEndDays(dtstart);
                this.getModel().setValue(DT_END, dtend);
                this.getModel().setValue(DT_START, dtstart);
                getView().setVisible(false, DT_START, DT_END, "labelap");
            }
        }

        esDataProvider.setStartDate(dtstart);
        esDataProvider.setEndDate(dtend);
        esDataProvider.setSearch(search);
        args.setListDataProvider(esDataProvider);
        return;
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);

        // The view button opens the focused row; nothing happens when no row has focus.
        if (evt.getItemKey().equals("btnview")) {
            Object billId = this.getFocusRowPkId();
            if (billId != null) {
                actionShowBill(String.valueOf(billId));
            }
        }

        if ("btnenable".equals(evt.getItemKey())) {
            // enableES is static, so the toggled value is seen by every instance in the process,
            // not only this view. The button caption is rewritten with a zh_CN entry only, reading
            // ES or DB.
            ESDataProvider.enableES = !ESDataProvider.enableES;
            Button button = (Button)this.getView().getControl("btnenable");
            Map<String, Object> args = new HashMap<>();
            Map<String, Object> map = new HashMap<>();
            args.put("zh_CN", ESDataProvider.enableES ? "ES" : "DB");
            map.put("caption", args);
            getView().updateControlMetadata("btnenable", map);
        }

        // Only when the flag is on, inserts 1000 sample rows of the list's entity type, one
        // single-row insert per iteration, each with a new generated id and the current time as
        // opdate, then refreshes.
        if ("btntest".equals(evt.getItemKey())) {
            if (ESDataProvider.enableES) {
                LogORM logORM = LogORM.create();
                for (int i = 0; i < 1000; i++) {
                    DynamicObject data =
                        new DynamicObject(((ListView)this.getView()).getListModel().getDataEntityType());
                    data.set("opname",
                        String.format(ResManager.loadKDString("操作名称%s", "LogBillListPlugin_9", BOS_FORM_BUSINESS, new Object[0]),
                            Integer.valueOf(i)));
                    data.set("opdesc",
                        String.format(ResManager.loadKDString("操作描述%s", "LogBillListPlugin_10", BOS_FORM_BUSINESS, new Object[0]),
                            Integer.valueOf(i)));
                    data.set("opdate", new java.util.Date());
                    data.set("username",
                        String.format(ResManager.loadKDString("操作人%s", "LogBillListPlugin_11", BOS_FORM_BUSINESS, new Object[0]),
                            Integer.valueOf(i)));
                    List<DynamicObject> list = new ArrayList<>();
                    list.add(data);
                    data.set("id", ID.genLongId());
                    logORM.insert(list);
                }
                this.getView().showMessage(
                    ResManager.loadKDString("生成数据完毕.", "LogBillListPlugin_12", BOS_FORM_BUSINESS, new Object[0]));
                this.getView().invokeOperation("refresh");
            }
        }
    }

    /**
     * Opens the list's bill form for the given primary key in a new main tab in view status; used
     * by the view button, the default row open and hyperlink clicks.
     */
    private void actionShowBill(String billId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(((IListView)getView()).getBillFormId());
        parameter.setPkId(billId);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setBillStatus(BillOperationStatus.VIEW);
        getView().showForm(parameter);
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        RequestContextInfo rc = RequestContextInfo.get();
        String tenantId = rc.getTenantId();
        String accountId = rc.getAccountId();
        List<IListColumn> columns = args.getListColumns();
        // Column ordering is switched off for every column; MCApi is asked per column, and when it
        // reports elastic enabled for the current tenant and account, decimal columns get summary
        // 0.
        for (IListColumn column : columns) {
            column.setColumnOrder(false);
            if (MCApi.create().enableElastic(tenantId, accountId)) {
                if (column instanceof DecimalListColumn) {
                    ((DecimalListColumn)column).setSummary(0);
                }
            }
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // Sends the client an action u for the filtercontainerap control with useOrReplaceBlank
        // false, after the base setup has run.
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        Map<String, Object> dataMap = new HashMap<String, Object>(8);
        dataMap.put("k", "filtercontainerap");
        dataMap.put("useOrReplaceBlank", false);
        proxy.addAction("u", dataMap);
    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        // When a row has focus the bill is opened here and the default open is cancelled; with no
        // focused row the default behaviour proceeds.
        Object billId = this.getFocusRowPkId();
        if (billId != null) {
            actionShowBill(String.valueOf(billId));
            e.setCancel(true);
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        Object billId = this.getFocusRowPkId();
        if (billId != null) {
            // 只有标准字段才打开操作日志的单据
            if (standardColumns.contains(args.getFieldName())) {
                actionShowBill(String.valueOf(billId));
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("{} is not standardColumns. billListHyperLinkClick ", args.getFieldName());
                }
            }
            // Cancelled even for non-standard columns, so such clicks open nothing.
            args.setCancel(true);
        }
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        // Throwing here aborts the query, so an opdate filter wider than the limit never reaches
        // the data source.
        List<QFilter> qfilters = e.getQFilters();
        // 表单层面检查这个过滤条件，如果过大，直接提示，不得进行查询。
        if (!check(qfilters)) {
            throw new KDBizException(
                String.format(ResManager.loadKDString("操作时间查询范围不能超过%d个月。", "LogBillListPlugin_13", BOS_FORM_BUSINESS, new Object[0]),
                    Integer.valueOf(3)));
        }
    }

    /**
     * Only filters whose property is opdate and that have nests are inspected; a null or empty
     * list passes.
     */
    private boolean check(List<QFilter> qfilters) {
        int intervalMonth = 3;
        boolean checkResult = true;
        if (qfilters == null || qfilters.isEmpty()) {
            return true;
        }

        String operateTimeFieldName = "opdate";
        for (QFilter filter : qfilters) {
            if (!operateTimeFieldName.equals(filter.getProperty())) {
                continue;
            }
            String filterStr = filter.toString();
            List<QFilter.QFilterNest> qfilterNests = filter.getNests(true);
            if (qfilterNests != null && !qfilterNests.isEmpty()) {
                String startTime = null;
                String endTime = null;

                // Takes the first two single-quoted values in the filter's string form as start
                // and end: skip past the first quote, read to the next, skip the closing and the
                // following opening quote, then read the second value.
                filterStr = filterStr.substring(filterStr.indexOf('\'') + 1);
                startTime = filterStr.substring(0, filterStr.indexOf('\''));
                filterStr = filterStr.substring(filterStr.indexOf('\'') + 1);
                filterStr = filterStr.substring(filterStr.indexOf('\'') + 1);
                endTime = filterStr.substring(0, filterStr.indexOf('\''));

                try {

                    DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                    LocalDateTime start = LocalDateTime.parse(startTime, dateTimeFormatter);
                    LocalDateTime end = LocalDateTime.parse(endTime, dateTimeFormatter);

                    // Whole days between the two times are compared with 3 * 31 = 93, so a 94-day
                    // span fails while 93 passes. The result reflects the last opdate filter
                    // checked, since a later passing one sets it back to true.
                    long duration = ChronoUnit.DAYS.between(start, end);
                    if (duration > (intervalMonth * 31)) {
                        checkResult = false;
                        continue;
                    }
                    checkResult = true;
                } catch (Exception ex) {
                    // If a value does not parse in yyyy-MM-dd HH:mm:ss form, checking stops and
                    // the result so far is returned.
                    return checkResult;
                }
            }
        }

        return checkResult;
    }
}
