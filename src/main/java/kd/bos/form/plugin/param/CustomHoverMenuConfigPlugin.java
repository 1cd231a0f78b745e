/*
 * Edits a hover menu in two grids, one for first-level and one for second-level items. The rows
 * come from a JSON list passed in the custom parameter, and the edited list goes back to the
 * caller on OK. On creation, afterCreateNewData splits the list by "level", and updateEntryData
 * writes each set into its grid, adding the level digit from the grid key to each field key. On
 * OK, getMaps reads each grid back into maps through checkValid, joins the two lists and checks
 * them against a 2000-character JSON limit. Clicking an icon opens a modal picture selector, and
 * its close callback writes the chosen URL into the focused row.
 */
package kd.bos.form.plugin.param;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.url.UrlService;

public class CustomHoverMenuConfigPlugin extends AbstractFormPlugin {

    /**
     * Value of the "fireway" field that marks a first-level item as firing a click event; only
     * these items need a unique event number.
     */
    private static final String CLICK = "1";

    private static final String ENTRY_ENTITY_PREFIX = "entryentity";
    private static final String ENTRY_ENTITY_1 = "entryentity1";
    private static final String ENTRY_ENTITY_2 = "entryentity2";

    private static final String ICON_PREFIX = "icon";
    private static final String ICON_1 = "icon1";
    private static final String ICON_2 = "icon2";

    private static final String IDE_PICTURE_SELECTOR = "ide_pictureselector";
    private static final String BTN_OK = "btnok";
    private static final String CUSTOM_HOVER_MENU_DETAIL = "customhovermenudetail";

    private static final String KEY_LEVEL = "level";
    private static final String KEY_HEADER = "header";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_ISSHOW = "isShow";
    private static final String PROJECT_NAME = "bos-form-business";

    private static final String MULILANGHEADER = "mulilangheader";
    private static final String MULILANGCONTENT = "mulilangcontent";

    @Override
    public void afterCreateNewData(EventObject e) {
        String customHoverMenuDetailStr = (String) this.getView().getFormShowParameter().getCustomParam(CUSTOM_HOVER_MENU_DETAIL);
        if (StringUtils.isBlank(customHoverMenuDetailStr)) {
            return;
        }
        // Each element is the map of one menu item.
        List<Map<String, Object>> list = SerializationUtils.fromJsonStringToList(customHoverMenuDetailStr, Map.class);
        if (list.isEmpty()) return;
        List<Map<String, Object>> firstClassList = new ArrayList<>();
        List<Map<String, Object>> secondClassList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> item = list.get(i);
            Integer level = (Integer) item.get(KEY_LEVEL);
            // 兼容未设置层级的数据，默认赋值为2级菜单
            if (level == null) {
                item.put(KEY_LEVEL, 2);
                level = 2;
            }
            // The level decides the grid: 1 goes to entryentity1, 2 to entryentity2, and any other
            // value goes to neither, so such items are dropped.
            if (level == 1) {
                firstClassList.add(item);
            } else if (level == 2) {
                secondClassList.add(item);
            }
        }
        updateEntryData(ENTRY_ENTITY_1, firstClassList);
        updateEntryData(ENTRY_ENTITY_2, secondClassList);
    }

    /**
     * Replaces all rows of one grid with the given items; an empty list leaves the grid as
     * created. The level digit is the last character of the grid key, so "entryentity2" gives "2",
     * which maps header to "header2" and icon to "icon2". Field writes run between beginInit and
     * endInit, and afterwards updateView refreshes only this grid.
     */
    private void updateEntryData(String entryName, List<Map<String, Object>> dataList) {
        if (dataList.isEmpty()) return;
        String levelStr = entryName.substring(entryName.length() - 1);
        this.getModel().beginInit();
        this.getModel().deleteEntryData(entryName);
        // Rows are created first so that row i of the collection matches item i of the list.
        this.getModel().batchCreateNewEntryRow(entryName, dataList.size());
        DynamicObjectCollection entryEntityData = this.getModel().getEntryEntity(entryName);
        for (int i = 0; i < dataList.size(); i++) {
            Map<String, Object> item = dataList.get(i);
            DynamicObject dynamicObject = entryEntityData.get(i);
            String header = (String) item.get(KEY_HEADER);
            dynamicObject.set(KEY_HEADER + levelStr, header);
            // Falls back to the plain header when the item has no non-empty mulilangheader map.
            dynamicObject.set(MULILANGHEADER + levelStr, getLocaleString(item.get(MULILANGHEADER), header));
            // Only second-level items carry content text.
            if ("2".equals(levelStr)) {
                String content = (String) item.get(KEY_CONTENT);
                dynamicObject.set(KEY_CONTENT + levelStr, content);
                dynamicObject.set(MULILANGCONTENT + levelStr, getLocaleString(item.get(MULILANGCONTENT), content));
            }
            dynamicObject.set(ICON_PREFIX + levelStr, item.get(ICON_PREFIX));
            dynamicObject.set("link" + levelStr, item.get("link"));
            if ("1".equals(levelStr)) {
                Object fireWay = item.get("fireway");
                // A missing or empty fire way defaults to "0", so only items stored with "1" count
                // as click events when the grid is read back.
                dynamicObject.set("fireway", StringUtils.isEmpty((String) fireWay) ? "0" : fireWay);
                dynamicObject.set("eventnumber", item.get("eventnumber"));
            }
            dynamicObject.set(KEY_ISSHOW + levelStr, item.get(KEY_ISSHOW));
            // The level is set from the grid, so items defaulted to 2 above keep level 2 when they
            // are saved.
            dynamicObject.set(KEY_LEVEL + levelStr, Integer.valueOf(levelStr));
        }
        this.getModel().endInit();
        this.getView().updateView(entryName);
    }

    /**
     * A non-empty map is turned into a LocaleString by a round trip through JSON; anything else,
     * including null or an empty map, gives a LocaleString holding defaultValue.
     */
    private ILocaleString getLocaleString(Object localeStr, String defaultValue) {
        Object o;
        if (localeStr instanceof Map && ((Map) localeStr).size() > 0) {
            o = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(localeStr), LocaleString.class);
        } else {
            o = new LocaleString(defaultValue);
        }
        return (ILocaleString) o;
    }

    @Override
    public void registerListener(EventObject e) {
        addClickListeners(ICON_1, ICON_2, "btnok");

    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if (ICON_1.equals(key) || ICON_2.equals(key)) {
            showImageSelector(key);
        } else if (BTN_OK.equals(key)) {
            // getMaps shows its own message and returns null when a row fails, so the click stops
            // and the form stays open.
            List<Map<String, Object>> paraList1 = getMaps(ENTRY_ENTITY_1);
            if (paraList1 == null) return;
            List<Map<String, Object>> paraList2 = getMaps(ENTRY_ENTITY_2);
            if (paraList2 == null) return;
            // First-level items come before second-level items in the returned list.
            paraList1.addAll(paraList2);
            // The limit applies to the whole serialized list, multilingual maps included, so one
            // long row can push the total past 2000 characters.
            if (SerializationUtils.toJsonString(paraList1).length() > 2000) {
                this.getView().showErrorNotification(ResManager.loadKDString("字段”自定义悬浮菜单“的字符数总和超出限定范围[0,2000]", "CustomHoverMenuConfigPlugin_2", PROJECT_NAME));
                return;
            }
            // The parent receives this list as return data in its close callback.
            this.getView().returnDataToParent(paraList1);
            this.getView().close();
        }
    }

    /**
     * Reads one grid into item maps in row order, using the same key suffix rule as
     * updateEntryData. It returns null at the first row that fails checkValid or, for level 1,
     * whose click event has an empty or repeated event number. eventKeys holds the numbers seen so
     * far in this grid, so for example rows with "a", "b", "a" fail at the third row, and the
     * message names row 3.
     */
    private List<Map<String, Object>> getMaps(String entityName) {
        String levelStr = entityName.substring(entityName.length() - 1);
        DynamicObjectCollection entryEntityData = this.getModel().getEntryEntity(entityName);
        List<Map<String, Object>> paraList = new ArrayList<>(entryEntityData.size());
        ArrayList<String> eventKeys = new ArrayList<>();
        for (int i = 0; i < entryEntityData.size(); i++) {
            DynamicObject dynamicObject = entryEntityData.get(i);
            if (!checkValid(dynamicObject, Integer.parseInt(levelStr))) {
                return null;
            }
            Map<String, Object> para = new HashMap<>(20);
            para.put(KEY_HEADER, dynamicObject.get(KEY_HEADER + levelStr));
            para.put(MULILANGHEADER, dynamicObject.get(MULILANGHEADER + levelStr));
            if ("2".equals(levelStr)) {
                para.put(KEY_CONTENT, dynamicObject.get(KEY_CONTENT + levelStr));
                para.put(MULILANGCONTENT, dynamicObject.get(MULILANGCONTENT + levelStr));
            }
            para.put(ICON_PREFIX, dynamicObject.get(ICON_PREFIX + levelStr));
            // 事件方式和事件标识
            if ("1".equals(levelStr)) {
                Object fireWay = dynamicObject.get("fireway");
                para.put("fireway", fireWay);
                Object eventNumber = dynamicObject.get("eventnumber");
                // The event number is kept only for click items; other fire ways store no
                // eventnumber key.
                if (CLICK.equals(fireWay)) {
                    if (eventNumber == null || StringUtils.isEmpty((String) eventNumber)) {
                        this.getView().showTipNotification(String.format(ResManager.loadKDString("请输入一级菜单第%d行的事件标识。", "CustomHoverMenuConfigPlugin_1", PROJECT_NAME, new Object[0]), i + 1, eventNumber));
                        return null;
                    }
                    if (eventKeys.contains((String) eventNumber)) {
                        this.getView().showTipNotification(String.format(ResManager.loadKDString("事件标识已存在，请重新填写一级菜单第%d行的事件标识的值“%s”。", "CustomHoverMenuConfigPlugin_0", PROJECT_NAME, new Object[0]), i + 1, eventNumber));
                        eventKeys.clear();
                        return null;
                    }
                    para.put("eventnumber", eventNumber);
                    eventKeys.add((String) eventNumber);
                }
            }
            para.put("link", dynamicObject.get("link" + levelStr));
            para.put(KEY_ISSHOW, dynamicObject.get(KEY_ISSHOW + levelStr));
            para.put(KEY_LEVEL, Integer.valueOf(levelStr));
            paraList.add(para);

        }
        return paraList;
    }

    /**
     * A row is complete when its localized header and icon are non-blank and, for level 2, its
     * localized content is non-blank too; otherwise an error notification is shown and false is
     * returned. The header check reads the multilingual field, not the plain header field.
     */
    private boolean checkValid(DynamicObject dynamicObject, int level) {
        String header = "";
        ILocaleString localeHeader = dynamicObject.getLocaleString(MULILANGHEADER + level);
        if (localeHeader != null) {
            header = localeHeader.getLocaleValue();
        }
        String content = "";
        if (level == 2) {
            ILocaleString localeContent = dynamicObject.getLocaleString("mulilangcontent2");
            if (localeContent != null) {
                content = localeContent.getLocaleValue();
            }
        }
        String icon = dynamicObject.getString(ICON_PREFIX + level);
        if (StringUtils.isBlank(header) || StringUtils.isBlank(icon) || (level == 2 && StringUtils.isBlank(content))) {
            this.getView().showErrorNotification(ResManager.loadKDString("请填写必录项","CustomHoverMenuConfigPlugin_3",PROJECT_NAME, new Object[0]));
            return false;
        }
        return true;
    }

    /**
     * The icon key travels in the action id, for example "selectImage_icon2", so closedCallBack
     * can take the level from its last character.
     */
    private void showImageSelector(String key) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId(IDE_PICTURE_SELECTOR);
        parameter.setCloseCallBack(new CloseCallBack(this, "selectImage_" + key));
        this.getView().showForm(parameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        // Null return data leaves the icon unchanged.
        if (evt.getReturnData() == null) {
            return;
        }
        String actionId = evt.getActionId();
        if (actionId.startsWith("selectImage")) {
            String levelStr = actionId.substring(actionId.length() - 1);
            Map<String, Object> imgData = (Map) evt.getReturnData();
            AbstractGrid grid = (AbstractGrid) this.getView().getControl(ENTRY_ENTITY_PREFIX + levelStr);
            // The icon is written into whichever row has focus in that level's grid when the
            // selector closes.
            int rowKey = grid.getEntryState().getFocusRow();
            String rootUrl = UrlService.getDomainContextUrl();
            // A blank picked value clears the icon; any other value is prefixed with the domain
            // context URL.
            if (StringUtils.isBlank(imgData.get("value"))) {
                this.getModel().setValue(ICON_PREFIX + levelStr, "", rowKey);
            } else {
                this.getModel().setValue(ICON_PREFIX + levelStr, rootUrl + imgData.get("value"), rowKey);
            }
        }
    }

    /**
     * Both the tips link on the icon field and an openform event on either icon field open the
     * static resource list in a new window from the parent view, and any other event is ignored.
     * sendFormAction then passes the parent view's actions through this view.
     */
    @Override
    public void customEvent(CustomEventArgs e) {
        // 处理“图标”输入框上的连接的点击
        if (("clickTipsLink".equals(e.getEventName()) && "openform".equals(e.getEventArgs()))) {
            // 处理文字的连接
        } else if ((ICON_1.equals(e.getKey()) || ICON_2.equals(e.getKey())) && "openform".equals(e.getEventName())) {
            // 处理图标字段的自定义事件
        } else {
            return;
        }
        IFormView parentView = this.getView().getParentView();
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("ide_pictureresediter");
        parameter.getOpenStyle().setShowType(ShowType.NewWindow);
        parameter.setCaption(ResManager.loadKDString("静态资源维护","CustomHoverMenuConfigPlugin_4",PROJECT_NAME, new Object[0]));
        parentView.showForm(parameter);
        this.getView().sendFormAction(parentView);
    }
}
