/*
 * Builds the mobile F7 selected-items list from the rows selected in the parent page's bill list,
 * and keeps the parent in step when an item is removed. On new data it reads the pageId and
 * optional selectedDisplayField custom parameters, loads the selected rows' entities from cache,
 * and turns each entity into a map with id, main text and optional second text for the
 * selected-list control. A remove event goes back to the parent view. There the row is deselected,
 * the count label and the confirm and panel state are refreshed, and the parent's changes are sent
 * to the client. Both paths need the pageId parameter that names the parent view.
 */
package kd.bos.form.plugin.list;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.SelectedDisplayField;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.list.BillList;
import kd.bos.list.MobF7SelectedList;
import kd.bos.list.events.F7SelectedListRemoveEvent;
import kd.bos.list.events.F7SelectedListRemoveListener;

/**
 * 通用APP单值、多值F7选中结果界面
 */
public class MobTabF7SelectedPlugin
		extends AbstractMobF7Plugin
		implements F7SelectedListRemoveListener {

	private static final String MOB_F7_SELECTED_LIST_AP = "mobf7selectedlistap";

	private static final String BILL_LIST_AP = "billlistap";
	/**
	 * 主展示字段
	 */
	private static final String MT = "mt";
	/**
	 * 二级展示字段
	 */
	private static final String ST = "st";
	private static final String ID = "id";
	private static final String SELECTED_DISPLAY_FIELD = "selectedDisplayField";
	private static final String PRIMARY_KEY_VALUE = "primaryKeyValue";
	private static final String PAGE_ID = "pageId";
	private static final String CLEAR_SEL_ROWS = "clearSelRows";
	private static final String LB_SEL = "lbsel";
	private static final String NAME = "name";
	private static final String NUMBER = "number";
	private static final String CONFIRM = "confirm";


	@Override
	public void registerListener(EventObject e) {
		// Registering this plugin as the remove listener is what routes item removals to
		// RemoveClick. It is skipped when the form has no such control.
		MobF7SelectedList mobF7SelectedList = getControl(MOB_F7_SELECTED_LIST_AP);
		if (mobF7SelectedList != null) {
			mobF7SelectedList.addF7SelectedListRemoveListener(this);
		}
		super.registerListener(e);
	}

	public void afterBindData(EventObject e) {

	}

	@Override
	public void afterCreateNewData(EventObject e) {
		//初始数据构造
		MobF7SelectedList f7SelectedList = this.getControl(MOB_F7_SELECTED_LIST_AP);
		if (f7SelectedList == null) {
			return;
		}
		// One map per loaded entity is collected here and handed to the selected-list control in a
		// single addItems call.
		List<Object> selectedData = new ArrayList(16);
		Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
		Object selectedDisplayField = customParams.get(SELECTED_DISPLAY_FIELD);
		Object pageId = customParams.get(PAGE_ID);
		// Without a pageId there is no parent bill list to read selections from, so the selected
		// list stays empty.
		if (pageId == null) {
			return;
		}
		IFormView parentView = getView().getViewNoPlugin(pageId.toString());
		BillList billList = parentView.getControl(BILL_LIST_AP);
		Object mt = null;
		String st = "";
		// selectedDisplayField holds SelectedDisplayField JSON. When it is blank, mt stays null
		// and st stays empty, so the main text uses the fallback order in getFieldDataByPriority
		// and no st key is written.
		if (StringUtils.isNotBlank(selectedDisplayField)) {
			SelectedDisplayField fields = JSON.parseObject(selectedDisplayField.toString(), SelectedDisplayField.class);
			mt = fields.getMainField();
			st = fields.getSecondField();
		}
		//收集已选择的id,转换成实体对象
		Object[] primaryKeys = billList.getSelectedRows().stream()
				.map(row -> row.getPrimaryKeyValue()).collect(Collectors.toList())
				.toArray();
		//实体标识
		String entityId = billList.getEntityType().getName();
		// Entities are loaded by the primary keys of the parent's selected rows, using the parent
		// list's entity type. Keys with no cached entity yield no item.
		Map<Object, DynamicObject> loadFromCache = BusinessDataReader.loadFromCache(
				primaryKeys, EntityMetadataCache.getDataEntityType(entityId));
		for (Map.Entry<Object, DynamicObject> entry : loadFromCache.entrySet()) {
			Map<String, Object> data = new HashMap<>();
			DynamicObject dynamicObject = entry.getValue();
			// The id is stored as a string in every item map.
			data.put(ID, (dynamicObject.get(ID)).toString());
			data.put(MT, getFieldDataByPriority(mt, dynamicObject));
			// The second line is only added when a second field is configured. Its value is the
			// field's text, or "" when that field is blank on the entity.
			if (StringUtils.isNotBlank(st)) {
				data.put(ST, StringUtils.isNotBlank(dynamicObject.get(String.valueOf(st)))
						? dynamicObject.get(st.toString()).toString() : "");
			}
			selectedData.add(data);
		}
		f7SelectedList.addItems(selectedData);
	}

	/**
	 * 获取F7单据列表
	 *
	 * @return F7单据列表视图，无页面标识时为 null
	 */
	@Override
	protected IFormView getInterView() {
		// Resolves the parent F7 list view from the pageId custom parameter. RemoveClick and
		// changeSelectedEnable both act on that view.
		Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
		Object pageId = customParams.get(PAGE_ID);
		if (pageId == null) {
			return null;
		}
		return getView().getViewNoPlugin(pageId.toString());
	}


	/**
	 * The event parameter is converted to a string and passed to the parent bill list's
	 * removeSelectRow.
	 */
	public void RemoveClick(F7SelectedListRemoveEvent evt) {
		IFormView parentView = getInterView();
		if (parentView == null) {
			return;
		}
		BillList billList = parentView.getControl(BILL_LIST_AP);
		billList.removeSelectRow(evt.getParam().toString());
		// In multi-select mode the parent's lbsel label shows the remaining selected count. For
		// example, 3 selected with one removed gives "2".
		if (isMultiSelect()) {
			Label label = parentView.getControl(LB_SEL);
			label.setText(String.format("%s", billList.getSelectedRows().size()));
		}
		changeConfirmStatus(CONFIRM);
		changeSelectedEnable("flexpanelap1");
		// The changes were made on the parent view, not this one, so its pending actions must be
		// sent explicitly.
		getView().sendFormAction(parentView);
	}

	/**
	 * 根据优先级获取字段数据
	 *
	 * @param field         默认获取的字段
	 * @param dynamicObject 数据
	 * @return 字段数据
	 */
	private Object getFieldDataByPriority(Object field, DynamicObject dynamicObject) {
		// Picks the text in priority order. A configured field is always used, even when its value
		// is blank, in which case "" is returned. With no configured field the order is name, then
		// number, then primaryKeyValue. Example: no field, blank name, number "A001" gives "A001".
		Object fieldValue = StringUtils.isNotBlank(field)
				? dynamicObject.get(field.toString()) : StringUtils.isNotBlank(dynamicObject.get(NAME))
				? dynamicObject.get(NAME) : StringUtils.isNotBlank(dynamicObject.get(NUMBER))
				? dynamicObject.get(NUMBER) : dynamicObject.get(PRIMARY_KEY_VALUE);
		return StringUtils.isNotBlank(fieldValue) ? fieldValue.toString() : "";
	}

	/**
	 * Enables the named parent control only while hasSelectedRows reports rows left. After the
	 * last item is removed, "flexpanelap1" is disabled.
	 */
	private void changeSelectedEnable(String name) {
		IFormView interView = getInterView();
		if (!hasSelectedRows()) {
			interView.setEnable(false, name);
		} else {
			interView.setEnable(true, name);
		}
	}
}
