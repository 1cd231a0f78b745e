/*
 * Keeps the basic-info part of a layout scheme form in step with the chosen form. It fills a
 * default scheme number, loads that form's layouts into a combo, and caches the layout list in the
 * page cache as JSON so getLayoutId can later map the selected layout id back to its number. init
 * runs setDefaultNumber and then bindLayout. changeForm clears both layout fields and the cache
 * before calling init again. The view, model and page cache are set once in the constructor and
 * used by every method.
 */
package kd.bos.form.plugin.layoutscheme.scheme;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.servicehelper.billtype.BillTypeServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;

/**
 * 基础信息小部件
 * 
 * 
 */
public class LayoutSchemeBasicInfoWidget {

    protected final static String FIELD_FORM_NUMBER = "formnumber";

    /**
     * Combo field whose value is a layout id; bindLayout rebuilds its items from the current
     * form's layouts.
     */
    protected final static String FIELD_LAYOUT_NUMBER_D = "layoutnumber_d";

    // 单据编码
    private final static String FIELD_NUMBER = "number";

    // 单据名称
    private final static String FIELD_NAME = "name";

    // 缓存布局页面
    private final static String LAYOUT_LIST_CACHE = "layout_list_cache";

    /**
     * Model field that bindLayout fills with the number of the default layout, while the combo
     * field receives that layout's id.
     */
    private final static String LAYOUT_NUMBER = "layoutnumber";

    // 视图
    private IFormView view;

    // 视图model
    private IDataModel model;

    /**
     * Taken from the view at construction; it keeps the JSON layout list between requests so
     * getLayoutId does not have to query the layouts again.
     */
    private IPageCache pageCache;

    protected LayoutSchemeBasicInfoWidget(IFormView view, IDataModel model) {
        this.view = view;
        this.model = model;
        this.pageCache = view.getPageCache();
    }

    /**
     * Safe to call again: setDefaultNumber only writes a blank number, and bindLayout only picks a
     * layout when none is selected, so values the user already chose stay.
     */
    protected void init() {
        // 设置默认单据编码
        setDefaultNumber();
        // 绑定布局
        bindLayout();
    }

    protected void changeForm() {
        // Both layout fields must be blank before init, because bindLayout selects the first
        // layout only when the combo value is blank; otherwise the previous form's layout id would
        // remain selected.
        model.setValue(LAYOUT_NUMBER, "");
        model.setValue(FIELD_LAYOUT_NUMBER_D, "");
        // Empty list in the cache so getLayoutId finds nothing until bindLayout stores the new
        // form's layouts.
        pageCache.put(LAYOUT_LIST_CACHE, SerializationUtils.toJsonString(new ArrayList<>()));
        init();
    }

    /**
     * 绑定布局
     */
    private void bindLayout() {
        String formId = getFormId();
        List<Map<String, Object>> layouts = new ArrayList<>();
        if (StringUtils.isNotBlank(formId)) {
            layouts = BillTypeServiceHelper.getBillLayoutByFormId(formId, true);
        }
        // The service result may be null, so it becomes an empty list; the cache and combo then
        // both hold an empty list.
        layouts = null == layouts ? new ArrayList<>() : layouts;
        pageCache.put(LAYOUT_LIST_CACHE, SerializationUtils.toJsonString(layouts));

        // 构建下拉框数据源
        List<ComboItem> items = layouts.stream().map(layout -> {
            String layoutId = (String)layout.get("id");
            ILocaleString name = (ILocaleString)layout.get("name");
            return new ComboItem(new LocaleString(name.getLocaleValue()), layoutId);
        }).collect(Collectors.toList());
        ComboEdit layoutEdit = (ComboEdit)view.getControl(FIELD_LAYOUT_NUMBER_D);
        layoutEdit.setComboItems(items);

        // With no layouts the combo is left empty and no default is selected.
        if (layouts.isEmpty()) {
            return;
        }
        // 设置下拉框默认第一项为选中值
        String selectLayout = (String)model.getValue(FIELD_LAYOUT_NUMBER_D);
        // Example: layouts [{id "a1", number "L1"}, {id "b2", number "L2"}] with a blank combo
        // give combo "a1" and layout number "L1".
        if (StringUtils.isBlank(selectLayout)) {
            Map<String, Object> defaultLayout = layouts.get(0);
            String id = (String)defaultLayout.get("id");
            String number = (String)defaultLayout.get("number");
            model.setValue(FIELD_LAYOUT_NUMBER_D, id);
            model.setValue(LAYOUT_NUMBER, number);
        }
    }

    /**
     * 获取表单标识
     * 
     * @return
     */
    protected String getFormId() {
        // The form field is a data-entity reference; its number is read through the entity type's
        // number property rather than a fixed key, and "" means no form is chosen.
        DynamicObject curBill = (DynamicObject)model.getValue(FIELD_FORM_NUMBER);
        if (null == curBill) {
            return "";
        }
        BasedataEntityType entityType = (BasedataEntityType)curBill.getDataEntityType();
        return curBill.get(entityType.getNumberProperty()).toString();
    }

    /**
     * Example: cache [{id "a1", number "L1"}] and combo "a1" return "L1". A blank combo or an id
     * that is not in the cache returns "".
     */
    protected String getLayoutId() {
        String id = (String)model.getValue(FIELD_LAYOUT_NUMBER_D);
        if (StringUtils.isBlank(id)) {
            return "";
        }
        String layoutCache = pageCache.get(LAYOUT_LIST_CACHE);
        List<Map<String, Object>> layouts =
            (List<Map<String, Object>>)SerializationUtils.fromJsonStringToList(layoutCache, Map.class);
        return (String)layouts.stream().filter(item -> item.get("id").equals(id))
            .map(item -> item.get("number")).findFirst().orElse("");
    }

    /**
     * 设置默认编号
     */
    private void setDefaultNumber() {
        String number = (String)model.getValue(FIELD_NUMBER);
        DynamicObject billForm = (DynamicObject)model.getValue(FIELD_FORM_NUMBER);
        // With no form chosen the form number is "", so no default number is written.
        String billFormNumber = null == billForm ? "" : billForm.getString(FIELD_NUMBER);
        if (StringUtils.isNotBlank(billFormNumber) && StringUtils.isBlank(number)) {
            String currentIsv = AppMetaServiceHelper.getDeveloperInfo();
            // When the developer info equals the fixed literal the suffix is "_KD_S", otherwise
            // "_KD"; for example form number "sal_order" gives "sal_order_KD".
            String suffix = "kingdee".equals(currentIsv) ? "_KD_S" : "_KD";
            model.setValue(FIELD_NUMBER, billFormNumber + suffix);
        }
    }

    /**
     * 获取单据名称
     * 
     * @return
     */
    protected String getName() {
        ILocaleString name = (ILocaleString)model.getValue(FIELD_NAME);
        // Returns the name in the current locale, or "" when no name is set.
        return null == name ? "" : name.getLocaleValue();
    }

    protected void changeLayout(String layoutId) {
        model.setValue(LAYOUT_NUMBER, layoutId);
    }

}
