/*
 * Shows the field-level changes stored in one audit-log record as a drill-down tree grid.
 * setBillData loads the record, caches the business entity id and the change JSON
 * (modifycontent_tag) in the page cache, and fills the grid with one row per top-level field or
 * entry collection. Clicking a row marked ">" in its next column goes one level deeper: bill,
 * entry list, entry line, subentry list, then subentry line, chosen by how many dot-separated
 * segments the cached key has. The breadcrumb controls climb back up, and the issame checkbox runs
 * change() to hide rows whose before and after values match. entryGridBindData colours the status
 * column, and the shared statusText field holds the last status label computed.
 */
package kd.bos.form.plugin.aduitlog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.logorm.LogORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.utils.DbTypeConverter;

/**
 * Form plugin that also receives tree-grid row clicks and grid bind events; initialize registers
 * it for both, and every drill level re-parses the JSON cached under modifyContent rather than
 * keeping parsed state between requests.
 */
public class AduitLogDetailPlugin extends AbstractFormPlugin implements RowClickEventListener, EntryGridBindDataListener {

	private static final Log log = LogFactory.getLog(AduitLogDetailPlugin.class);

	private static final String TREEENTRYENTITY = "treeentryentity";
	private static final String BOS_ADUIT_LOG_VIEW = "bos_aduit_log_view";
	private static final String MODIFYCONTENT_TAG = "modifycontent_tag";
	private static final String PKID = "pkId";
	private static final String BIZOBJ = "bizobj";

	/**
	 * Key of the dotted path inside each change record; the code splits it on "." and uses segment
	 * 0 as the entity name for label lookup and segment 1 as the row identifier that is appended
	 * to drill keys.
	 */
	private static final String FIELD_PATH = "c";
	/**
	 * Meta key in change records; it is skipped whenever a record's entries are turned into grid
	 * rows.
	 */
	private static final String KEY_FLAG = "k";
	/**
	 * Change-kind key: "+" is shown as added, "-" as deleted, and any other value (or none) as
	 * modified.
	 */
	private static final String CHANGE_FLAG = "f";
	/**
	 * Key of the value after the change; copied into the av column only when not blank.
	 */
	private static final String NEW_VALUE_FIELD = "n";
	/**
	 * Key of the value before the change; copied into the bv column only when present and not
	 * blank.
	 */
	private static final String OLD_VALUE_FIELD = "o";

	private static final String DOT = ".";
	private static final String MINUS = "-";

	private static final String FIELDNAME = "fieldname";

	// 修改
	private static final String ADUIT_LOG_DETAIL_PLUGIN_0 = "AduitLogDetailPlugin_0";
	private static final String BOS_FORM_BUSINESS = "bos-form-business";
	private static final String MODIFY_CONTENT = "modifyContent";

	// 新增
	private static final String ADUIT_LOG_DETAIL_PLUGIN_1 = "AduitLogDetailPlugin_1";
	// 删除
	private static final String ADUIT_LOG_DETAIL_PLUGIN_2 = "AduitLogDetailPlugin_2";

	/**
	 * Shared status label, overwritten by every row build; setBillData stamps it on all bill-level
	 * rows, so when the top-level JSON has no change-kind key those rows keep whatever label the
	 * previous build left here (the modified label on a fresh form).
	 */
	private String statusText = ResManager.loadKDString("● 修改", ADUIT_LOG_DETAIL_PLUGIN_0, BOS_FORM_BUSINESS);

	/**
	 * L1 to L4 are breadcrumb labels, each made visible together with the link control of the same
	 * drill level.
	 */
	private static final String L1 = "l1";
	private static final String L2 = "l2";
	private static final String L3 = "l3";
	private static final String L4 = "l4";
	private static final String BILL = "bill";

	private static final String ENTRYENTITY = "entryentity";
	private static final String SUBENTRYENTITY = "subentryentity";
	private static final String ENTRYENTITYLINE = "entryentityline";
	private static final String SUBENTRYENTITYLINE = "subentryentityline";
	private static final String ISSAME = "issame";

	/**
	 * Used both as a grid column and as a page-cache entry holding the dotted path of the current
	 * drill position, e.g. "entryentity", then "entryentity.2", "entryentity.2.subentryentity",
	 * "entryentity.2.subentryentity.5" for levels one to four.
	 */
	private static final String KEY_ENTRY_ROW = "key";

	private static final String STATUS = "status";
	private static final String TEXT = "text";

	/**
	 * Marker stored in the next column of rows that can be drilled into; entryRowClick acts only
	 * on such rows and change() keeps them regardless of values.
	 */
	private static final String SEP = ">";

	/**
	 * bv and av are the before and after value columns that change() compares.
	 */
	private static final String BV = "bv";
	private static final String AV = "av";

	/**
	 * Top-level or line key that is skipped when building field rows.
	 */
	private static final String KEY_WORKFLOW_INFO = "workflowinfo";

	/**
	 * Fills the grid at bill level as soon as the form's data is created.
	 */
	public void afterCreateNewData(EventObject e) {
		setBillData();
	}

	/**
	 * Drills one level into the clicked row. The row's key, with the number of its dot segments,
	 * selects the level to build: no dot gives the entry list, 2 segments an entry line, 3 a
	 * subentry list, 4 a subentry line. Each branch re-parses the cached change JSON, clears the
	 * grid and recreates its rows.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void entryRowClick(RowClickEvent evt) {
		RowClickEventListener.super.entryRowClick(evt);
		int row = evt.getRow();

		// Read before the grid is rebuilt so that the levels showing field values can reapply the
		// same-value filter afterwards.
		boolean issame = (boolean) getModel().getValue(ISSAME);
		DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(TREEENTRYENTITY);
		// Rows without the ">" marker are plain field rows and do nothing when clicked.
		String nextFlag = entryEntity.get(row).getString("next");
		if (nextFlag != null && nextFlag.equals(SEP)) { // NOSONAR
			// The first breadcrumb and its label are shown for every drill level, not only the
			// first.
			this.getView().setVisible(true, new String[] { L1, ENTRYENTITY });
			Map<String, Object> text = new HashMap<>();
			String name = entryEntity.get(row).getString(FIELDNAME);
			String key = entryEntity.get(row).getString(KEY_ENTRY_ROW);
			// The key and status are cached so breadcrumb clicks and the issame checkbox can
			// rebuild this level later; the cached status becomes the label of the scalar field
			// rows shown at levels 2 and 4.
			this.getPageCache().put(KEY_ENTRY_ROW, key);
			String status = entryEntity.get(row).getString(STATUS);
			this.getPageCache().put(STATUS, status);
			// The clicked row's label becomes the caption of the breadcrumb for the new level.
			text.put(TEXT, new LocaleString(name));
			String entityId = this.getPageCache().get("entityId");
			MainEntityType dataEntityType = (MainEntityType) EntityMetadataCache.getDataEntityType(entityId);
			if (!key.contains(DOT)) {
				this.getView().setVisible(false, new String[] { ISSAME });
				IDataEntityProperty findProperty = dataEntityType.findProperty(key);
				// When the top-level key is not an entry property the method returns before
				// touching the grid, though the breadcrumb visibility has already changed.
				if (!(findProperty instanceof EntryProp)) {
					return;
				}
				this.getView().updateControlMetadata(ENTRYENTITY, text);
				String modifyContent = this.getPageCache().get(MODIFY_CONTENT);
				LinkedHashMap<String, Object> modifyContentMap = JSON.parseObject(modifyContent,
						new TypeReference<LinkedHashMap<String, Object>>() {
						});
				// Keeps the list stored under the clicked key; if no key matches, the list stays
				// empty and the grid ends up with no rows.
				Iterator<Entry<String, Object>> modifyContentEntrySet = modifyContentMap.entrySet().iterator();
				List<JSONObject> list = new ArrayList<>();
				while (modifyContentEntrySet.hasNext()) {
					Entry<String, Object> next = modifyContentEntrySet.next();
					if (next.getKey().equals(key)) {
						list = (List<JSONObject>) next.getValue();
					}
				}
				Map<String, LocaleString> entryEntityNames = getEntryEntityNames();
				this.getModel().deleteEntryData(TREEENTRYENTITY);
				// Rows are created in one batch and then filled by index, so row i of the grid
				// matches change record i.
				this.getModel().batchCreateNewEntryRow(TREEENTRYENTITY, list.size());
				DynamicObjectCollection currentEntryEntity = this.getModel().getEntryEntity(TREEENTRYENTITY);
				for (int i = 0; i < list.size(); i++) {
					DynamicObject target = currentEntryEntity.get(i);
					if ("+".equals(list.get(i).get(CHANGE_FLAG))) {
						statusText = ResManager.loadKDString("● 新增", ADUIT_LOG_DETAIL_PLUGIN_1, BOS_FORM_BUSINESS);
					} else if (MINUS.equals(list.get(i).get(CHANGE_FLAG))) {
						statusText = ResManager.loadKDString("● 删除", ADUIT_LOG_DETAIL_PLUGIN_2, BOS_FORM_BUSINESS);
					} else {
						statusText = ResManager.loadKDString("● 修改", ADUIT_LOG_DETAIL_PLUGIN_0, BOS_FORM_BUSINESS);
					}
					// With a path such as "Entry.2", segment 0 feeds the label lookup and segment
					// 1 becomes the row id, giving key "entryentity.2" and a label of the
					// localized entity name plus ".2".
					String[] split = list.get(i).getString(FIELD_PATH).split("\\.");
					StringBuilder localeEntityName = getEntityLocaleNames(entryEntityNames, split);
					target.set(STATUS, statusText);
					target.set(KEY_ENTRY_ROW, key + DOT + split[1]);
					target.set(FIELDNAME, localeEntityName + DOT + split[1]);
					target.set("next", SEP);
				}
			} else if (key.split("\\.").length == 2) {
				this.getView().setVisible(true, new String[] { ISSAME });
				this.getView().setVisible(true, new String[] { L2, ENTRYENTITYLINE });
				this.getView().updateControlMetadata(ENTRYENTITYLINE, text);
				String modifyContent = this.getPageCache().get(MODIFY_CONTENT);
				LinkedHashMap<String, Object> modifyContentMap = JSON.parseObject(modifyContent,
						new TypeReference<LinkedHashMap<String, Object>>() {
						});
				Iterator<Entry<String, Object>> modifyContentEntrySet = modifyContentMap.entrySet().iterator();
				List<JSONObject> list = null;
				JSONObject modifyEntryEntityLine = new JSONObject();
				// The loops do not stop at the first match, so if several records share the row id
				// the last one is used; with no match the empty JSONObject yields no rows.
				while (modifyContentEntrySet.hasNext()) {
					Entry<String, Object> next = modifyContentEntrySet.next();
					if (next.getKey().equals(key.split("\\.")[0])) {
						list = (List<JSONObject>) next.getValue();
						for (JSONObject jo : list) {
							if (jo.get(FIELD_PATH).toString().split("\\.")[1].equals(key.split("\\.")[1])) {
								modifyEntryEntityLine = jo;
							}
						}
					}
				}
				Iterator<Entry<String, Object>> modifyEntryEntityLineSet = modifyEntryEntityLine.entrySet().iterator();
				this.getModel().deleteEntryData(TREEENTRYENTITY);
				List<Map<String, Object>> fieldRows = new ArrayList<>();
				List<Map<String, Object>> entryRows = new ArrayList<>();
				// Splits the line record into scalar field changes and nested collections (values
				// that are lists), skipping the meta keys.
				while (modifyEntryEntityLineSet.hasNext()) {
					Map<String, Object> map = new LinkedHashMap<>();
					Entry<String, Object> next = modifyEntryEntityLineSet.next();
					String k = next.getKey();
					Object v = next.getValue();
					if (CHANGE_FLAG.equals(k) || FIELD_PATH.equals(k) || KEY_FLAG.equals(k)
							|| KEY_WORKFLOW_INFO.equals(k)) {
						continue;
					}
					if (v instanceof List) {
						map.put(k, v);
						entryRows.add(map);
					} else {
						map.put(k, v);
						fieldRows.add(map);
					}
				}
				// Scalar fields are listed first and nested collections after them, in the JSON's
				// order within each group.
				fieldRows.addAll(entryRows);
				int size = fieldRows.size();
				// With no rows nothing is created, but the filter below may still run over the
				// empty grid.
				if (size > 0) {
					this.getModel().batchCreateNewEntryRow(TREEENTRYENTITY, size);
					DynamicObjectCollection currentEntryEntity = this.getModel().getEntryEntity(TREEENTRYENTITY);
					Map<String, LocaleString> entryEntityNames = getEntryEntityNames();
					for (int i = 0; i < size; i++) {
						DynamicObject target = currentEntryEntity.get(i);
						Entry<String, Object> next = fieldRows.get(i).entrySet().iterator().next();
						String fieldName = next.getKey();
						// A nested collection takes its status and label from its first record, so
						// the list must not be empty here.
						if (next.getValue() instanceof List) {
							List<Map<String, Object>> v = (List<Map<String, Object>>) next.getValue();
							if ("+".equals(v.get(0).get(CHANGE_FLAG))) {
								statusText = ResManager.loadKDString("● 新增", ADUIT_LOG_DETAIL_PLUGIN_1, BOS_FORM_BUSINESS);
							} else if (MINUS.equals(v.get(0).get(CHANGE_FLAG))) {
								statusText = ResManager.loadKDString("● 删除", ADUIT_LOG_DETAIL_PLUGIN_2, BOS_FORM_BUSINESS);
							} else {
								statusText = ResManager.loadKDString("● 修改", ADUIT_LOG_DETAIL_PLUGIN_0, BOS_FORM_BUSINESS);
							}
							target.set(STATUS, statusText);
							// Example: key "entryentity.2" and collection "subentryentity" give
							// "entryentity.2.subentryentity", which the next click reads as a
							// three-segment key.
							target.set(KEY_ENTRY_ROW, key + DOT + next.getKey());
							String[] split = v.get(0).get(FIELD_PATH).toString().split("\\.");
							StringBuilder localeEntityName = getEntityLocaleNames(entryEntityNames, split);
							target.set(FIELDNAME, localeEntityName);
							target.set("next", SEP);
						} else {
							Map<String, Object> v = (Map<String, Object>) next.getValue();
							// Scalar field rows show the status cached from the clicked line row
							// rather than a per-field flag.
							statusText = status;
							target.set(STATUS, statusText);
							// The label is the field's display name when the main entity defines
							// it, otherwise the record's path value.
							String localeFieldName = getLocaleFieldName(dataEntityType, fieldName, v);
							if (v.get(OLD_VALUE_FIELD) != null) {
								target.set(FIELDNAME, localeFieldName);
								if (StringUtils.isNotBlank(v.get(OLD_VALUE_FIELD))) {
									target.set(BV, v.get(OLD_VALUE_FIELD));
								}
							} else {
								target.set(FIELDNAME, localeFieldName);
							}
							if (StringUtils.isNotBlank(v.get(NEW_VALUE_FIELD))) {
								target.set(AV, v.get(NEW_VALUE_FIELD));
							}
						}
					}
				}
				// Reapplies the same-value filter when the checkbox was ticked before the click.
				if (issame) {
					change();
				}
			} else if (key.split("\\.").length == 3) {
				this.getView().setVisible(false, new String[] { ISSAME });
				this.getView().setVisible(true, new String[] { L3, SUBENTRYENTITY });
				this.getView().updateControlMetadata(SUBENTRYENTITY, text);
				getModel().deleteEntryData("treeentryentity");
				String modifyContent = getPageCache().get("modifyContent");
				LinkedHashMap<String, Object> modifyContentMap = JSON.parseObject(modifyContent,
						new TypeReference<LinkedHashMap<String, Object>>() {
						});
				Iterator<Entry<String, Object>> modifyContentEntrySet = modifyContentMap.entrySet().iterator();
				List<JSONObject> list = null;
				List<JSONObject> subEntryEntity = new ArrayList<>();
				while (modifyContentEntrySet.hasNext()) {
					Entry<String, Object> next = modifyContentEntrySet.next();
					if (next.getKey().equals(key.split("\\.")[0])) {
						list = (List<JSONObject>) next.getValue();
						for (JSONObject jo : list) {
							if (jo.get(FIELD_PATH).toString().split("\\.")[1].equals(key.split("\\.")[1])) {
								// If no record matches, the list stays empty and no rows are
								// created.
								subEntryEntity = (List<JSONObject>) jo.get(key.split("\\.")[2]);
							}
						}
					}
				}
				Map<String, LocaleString> entryEntityNames = getEntryEntityNames();
				this.getModel().batchCreateNewEntryRow(TREEENTRYENTITY, subEntryEntity.size());
				DynamicObjectCollection currentEntryEntity = this.getModel().getEntryEntity(TREEENTRYENTITY);
				for (int i = 0; i < subEntryEntity.size(); i++) {
					DynamicObject target = currentEntryEntity.get(i);
					// Each record's entries are scanned but only the path entry produces output,
					// so each record fills exactly its own grid row.
					Iterator<Entry<String, Object>> it = subEntryEntity.get(i).entrySet().iterator();
					while (it.hasNext()) {
						Entry<String, Object> next = it.next();
						String k = next.getKey();
						Object v = next.getValue();
						if (FIELD_PATH.equals(k)) {
							String[] split = v.toString().split("\\.");
							// The label keeps the row id, e.g. the localized entity name plus ".1"
							// for path "Sub.1".
							StringBuilder localeEntityName = getEntityLocaleNamesWithSeq(entryEntityNames, split);
							statusText = (String) ((JSONObject) subEntryEntity.get(i)).get(CHANGE_FLAG);
							if ("+".equals(statusText)) {
								statusText = ResManager.loadKDString("● 新增", ADUIT_LOG_DETAIL_PLUGIN_1, BOS_FORM_BUSINESS);
							} else if (MINUS.equals(statusText)) {
								statusText = ResManager.loadKDString("● 删除", ADUIT_LOG_DETAIL_PLUGIN_2, BOS_FORM_BUSINESS);
							} else {
								statusText = ResManager.loadKDString("● 修改", ADUIT_LOG_DETAIL_PLUGIN_0, BOS_FORM_BUSINESS);
							}
							target.set(STATUS, statusText);
							// Example: key "entryentity.2.subentryentity" and path segment "5"
							// give "entryentity.2.subentryentity.5", a four-segment key.
							target.set(KEY_ENTRY_ROW, key + DOT + split[1]);
							target.set(FIELDNAME, localeEntityName);
							target.set("next", SEP);
						}
					}
				}
			} else if (key.split("\\.").length == 4) {
				this.getView().setVisible(true, new String[] { ISSAME });
				this.getView().setVisible(true, new String[] { L4, SUBENTRYENTITYLINE });
				this.getView().updateControlMetadata(SUBENTRYENTITYLINE, text);
				getModel().deleteEntryData("treeentryentity");
				String modifyContent = getPageCache().get("modifyContent");
				LinkedHashMap<String, Object> modifyContentMap = JSON.parseObject(modifyContent,
						new TypeReference<LinkedHashMap<String, Object>>() {
						});
				Iterator<Entry<String, Object>> modifyContentEntrySet = modifyContentMap.entrySet().iterator();
				List<JSONObject> list = null;
				List<JSONObject> subEntryEntity = null;
				JSONObject subEntryEntityLine = new JSONObject();
				while (modifyContentEntrySet.hasNext()) {
					Entry<String, Object> next = modifyContentEntrySet.next();
					if (next.getKey().equals(key.split("\\.")[0])) {
						list = (List<JSONObject>) next.getValue();
						for (JSONObject jo : list) {
							if (jo.get(FIELD_PATH).toString().split("\\.")[1].equals(key.split("\\.")[1])) {
								subEntryEntity = (List<JSONObject>) jo.get(key.split("\\.")[2]);
								for (JSONObject j : subEntryEntity) {
									if (j.get(FIELD_PATH).toString().split("\\.")[1].equals(key.split("\\.")[3])) {
										subEntryEntityLine = j;
									}
								}
							}
						}
					}
				}
				Iterator<Entry<String, Object>> modifySubEntryEntityLineIt = subEntryEntityLine.entrySet().iterator();
				// Every non-meta entry of the subentry line is treated as one field change whose
				// value is a JSON object with old and new values.
				List<Map<String, Object>> fieldRows = new ArrayList<>(subEntryEntityLine.size());
				while (modifySubEntryEntityLineIt.hasNext()) {
					Map<String, Object> map = new LinkedHashMap<>();
					Entry<String, Object> next = modifySubEntryEntityLineIt.next();
					String k = next.getKey();
					Object v = next.getValue();
					if (CHANGE_FLAG.equals(k) || FIELD_PATH.equals(k) || KEY_FLAG.equals(k)
							|| KEY_WORKFLOW_INFO.equals(k)) {
						continue;
					}
					map.put(k, v);
					fieldRows.add(map);
				}
				this.getModel().batchCreateNewEntryRow(TREEENTRYENTITY, fieldRows.size());
				DynamicObjectCollection currentEntryEntity = this.getModel().getEntryEntity(TREEENTRYENTITY);
				for (int i = 0; i < fieldRows.size(); i++) {
					DynamicObject target = currentEntryEntity.get(i);
					Entry<String, Object> next = fieldRows.get(i).entrySet().iterator().next();
					String fieldName = next.getKey();
					JSONObject j = (JSONObject) next.getValue();
					String localeFieldName = getLocaleFieldName(dataEntityType, fieldName, j);
					if (j.get(OLD_VALUE_FIELD) != null) {
						target.set(FIELDNAME, localeFieldName);
						if (StringUtils.isNotBlank(j.get(OLD_VALUE_FIELD))) {
							target.set(BV, j.get(OLD_VALUE_FIELD));
						}
					} else {
						target.set(FIELDNAME, localeFieldName);
					}
					if (StringUtils.isNotBlank(j.get(NEW_VALUE_FIELD))) {
						target.set(AV, j.get(NEW_VALUE_FIELD));
					}
					// As at the entry-line level, these field rows show the status cached from the
					// clicked row.
					statusText = status;
					target.set(STATUS, statusText);
				}
				if (issame) {
					change();
				}
			}
			// One grid refresh after whichever level was built.
			this.getView().updateView(TREEENTRYENTITY);
		}
	}

	/**
	 * Starts from the record's path value and replaces it with the field's localized display name
	 * when the main entity type resolves the key, so the label is never left empty for a record
	 * that has a path.
	 */
	private String getLocaleFieldName(MainEntityType dataEntityType, String fieldName, Map<String, Object> v) {
		String localeFieldName = (String) v.get(FIELD_PATH);
		IDataEntityProperty findProperty = dataEntityType.findProperty(fieldName);
		if (findProperty != null) {
			localeFieldName = findProperty.getDisplayName().getLocaleValue();
		}
		return localeFieldName;
	}

	/**
	 * Breadcrumb navigation back to an upper level. issame is read first so the bill and
	 * entry-line levels can reapply the filter; it is hidden at the list levels, where rows carry
	 * no before or after values.
	 */
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control) evt.getSource();
		boolean issame = (boolean) this.getModel().getValue(ISSAME);
		switch (source.getKey()) {
		case BILL:
			this.getView().setVisible(true, new String[] { ISSAME });
			setBillData();
			if (issame) {
				change();
			}
			break;
		case ENTRYENTITY:
			this.getView().setVisible(false, new String[] { ISSAME });
			updateEntryEntity();
			break;
		case SUBENTRYENTITY:
			this.getView().setVisible(false, new String[] { ISSAME });
			updateSubEntryEntity();
			break;
		case ENTRYENTITYLINE:
			this.getView().setVisible(true, new String[] { ISSAME });
			updateEntryEntityLine();
			if (issame) {
				change();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds the entry list using only segment 0 of the cached key, so it works from any deeper
	 * position; breadcrumbs for levels 2 to 4 are hidden.
	 */
	@SuppressWarnings("unchecked")
	private void updateEntryEntity() {
		String key = this.getPageCache().get(KEY_ENTRY_ROW);
		this.getView().setVisible(false,
				new String[] { L2, ENTRYENTITYLINE, L3, SUBENTRYENTITYLINE, L4, SUBENTRYENTITY });
		this.getModel().deleteEntryData(TREEENTRYENTITY);
		String modifyContent = this.getPageCache().get(MODIFY_CONTENT);
		LinkedHashMap<String, Object> modifyContentMap = JSON.parseObject(modifyContent,
				new TypeReference<LinkedHashMap<String, Object>>() {
				});
		Iterator<Entry<String, Object>> modifyContentIt = modifyContentMap.entrySet().iterator();
		List<JSONObject> list = new ArrayList<>();
		while (modifyContentIt.hasNext()) {
			Entry<String, Object> next = modifyContentIt.next();
			// The last top-level key equal to segment 0 wins; with none the grid is left empty.
			if (next.getKey().equals(key.split("\\.")[0])) {
				list = (List<JSONObject>) next.getValue();
			}
		}
		Map<String, LocaleString> entryEntityNames = getEntryEntityNames();
		this.getModel().batchCreateNewEntryRow(TREEENTRYENTITY, list.size());
		DynamicObjectCollection currentEntryEntity = this.getModel().getEntryEntity(TREEENTRYENTITY);
		for (int i = 0; i < list.size(); i++) {
			DynamicObject target = currentEntryEntity.get(i);
			if ("+".equals(list.get(i).get(CHANGE_FLAG))) {
				statusText = ResManager.loadKDString("● 新增", ADUIT_LOG_DETAIL_PLUGIN_1, BOS_FORM_BUSINESS);
			} else if (MINUS.equals(list.get(i).get(CHANGE_FLAG))) {
				statusText = ResManager.loadKDString("● 删除", ADUIT_LOG_DETAIL_PLUGIN_2, BOS_FORM_BUSINESS);
			} else {
				statusText = ResManager.loadKDString("● 修改", ADUIT_LOG_DETAIL_PLUGIN_0, BOS_FORM_BUSINESS);
			}
			target.set(STATUS, statusText);
			String[] keyArr = key.split("\\.");
			String[] split = list.get(i).get(FIELD_PATH).toString().split("\\.");
			String entityName = split[0];
			String localeEntityName = entityName;
			// Looks up the record's entity name among the translated display names; an unknown
			// name is shown as written in the record.
			LocaleString localeEntiyObject = entryEntityNames.get(localeEntityName);
			if (localeEntiyObject != null) {
				localeEntityName = localeEntiyObject.getLocaleValue();
			}
			// The cached key is overwritten for each row, so after the loop it holds the key of
			// the last row, a two-segment value such as "entryentity.7".
			this.getPageCache().put(KEY_ENTRY_ROW, keyArr[0] + DOT + split[1]);
			target.set(KEY_ENTRY_ROW, keyArr[0] + DOT + split[1]);
			Object rowLabel = localeEntityName + DOT + split[1];
			target.set(FIELDNAME, rowLabel);
			target.set("next", SEP);
		}
		this.getView().updateView(TREEENTRYENTITY);
	}

	/**
	 * Maps every translation of each entity's display name in the cached business entity type to
	 * that LocaleString, so an entity name found in a record path resolves to the current-locale
	 * name whichever language it was logged in. When two entities share a translated name, the one
	 * put last wins. Needs the entityId that setBillData caches.
	 */
	private Map<String, LocaleString> getEntryEntityNames() {
		MainEntityType dataEntityType = (MainEntityType) EntityMetadataCache
				.getDataEntityType(this.getPageCache().get("entityId"));
		Map<String, LocaleString> entryEntityNames = new HashMap<>();
		for (Map.Entry<String, EntityType> entry : dataEntityType.getAllEntities().entrySet()) {
			for (String value : entry.getValue().getDisplayName().values()) {
				entryEntityNames.put(value, entry.getValue().getDisplayName());
			}
		}
		return entryEntityNames;
	}

	/**
	 * Rebuilds an entry line from segments 0 and 1 of the cached key, which must have at least two
	 * segments.
	 */
	@SuppressWarnings("unchecked")
	private void updateEntryEntityLine() {
		String key = getPageCache().get(KEY_ENTRY_ROW);
		// A two-segment key means the view is already at entry-line level, so nothing is rebuilt.
		if (key.split("\\.").length == 2) {
			return;
		}
		// The status cached by the last row click labels the scalar field rows.
		String status = getPageCache().get(STATUS);
		this.getView().setVisible(false, new String[] { L3, SUBENTRYENTITYLINE, L4, SUBENTRYENTITY });
		String modifyContent = this.getPageCache().get(MODIFY_CONTENT);
		LinkedHashMap<String, Object> modifyContentMap = JSON.parseObject(modifyContent,
				new TypeReference<LinkedHashMap<String, Object>>() {
				});
		Iterator<Entry<String, Object>> modifyContenIt = modifyContentMap.entrySet().iterator();
		List<JSONObject> list = null;
		JSONObject modifyEntryEntityLine = new JSONObject();
		while (modifyContenIt.hasNext()) {
			Entry<String, Object> next = modifyContenIt.next();
			if (next.getKey().equals(key.split("\\.")[0])) {
				list = (List<JSONObject>) next.getValue();
				for (JSONObject jo : list) {
					if (jo.get(FIELD_PATH).toString().split("\\.")[1].equals(key.split("\\.")[1])) {
						modifyEntryEntityLine = jo;
					}
				}
			}
		}
		Iterator<Entry<String, Object>> modifyEntryEntityLineSet = modifyEntryEntityLine.entrySet().iterator();
		this.getModel().deleteEntryData(TREEENTRYENTITY);
		List<Map<String, Object>> fieldRows = new ArrayList<>();
		List<Map<String, Object>> entryRows = new ArrayList<>();
		while (modifyEntryEntityLineSet.hasNext()) {
			Map<String, Object> map = new LinkedHashMap<>();
			Entry<String, Object> next = modifyEntryEntityLineSet.next();
			String k = next.getKey();
			Object v = next.getValue();
			if (CHANGE_FLAG.equals(k) || FIELD_PATH.equals(k) || KEY_FLAG.equals(k)
					|| KEY_WORKFLOW_INFO.equals(k)) {
				continue;
			}
			if (v instanceof List) {
				map.put(k, v);
				entryRows.add(map);
			} else {
				map.put(k, v);
				fieldRows.add(map);
			}
		}
		String entityId = this.getPageCache().get("entityId");
		MainEntityType dataEntityType = (MainEntityType) EntityMetadataCache.getDataEntityType(entityId);
		Map<String, LocaleString> entryEntityNames = getEntryEntityNames();
		fieldRows.addAll(entryRows);
		this.getModel().batchCreateNewEntryRow(TREEENTRYENTITY, fieldRows.size());
		DynamicObjectCollection currentEntryEntity = this.getModel().getEntryEntity(TREEENTRYENTITY);
		for (int i = 0; i < fieldRows.size(); i++) {
			DynamicObject target = currentEntryEntity.get(i);
			Entry<String, Object> next = fieldRows.get(i).entrySet().iterator().next();
			if (next.getValue() instanceof List) {
				List<Map<String, Object>> v = (List<Map<String, Object>>) next.getValue();
				if ("+".equals(v.get(0).get(CHANGE_FLAG))) {
					statusText = ResManager.loadKDString("● 新增", ADUIT_LOG_DETAIL_PLUGIN_1, BOS_FORM_BUSINESS);
				} else if (MINUS.equals(v.get(0).get(CHANGE_FLAG))) {
					statusText = ResManager.loadKDString("● 删除", ADUIT_LOG_DETAIL_PLUGIN_2, BOS_FORM_BUSINESS);
				} else {
					statusText = ResManager.loadKDString("● 修改", ADUIT_LOG_DETAIL_PLUGIN_0, BOS_FORM_BUSINESS);
				}
				target.set(STATUS, statusText);
				String[] keyArr = key.split("\\.");
				// Trims the cached key to three segments, e.g. "entryentity.2.subentryentity.5"
				// becomes "entryentity.2.subentryentity".
				this.getPageCache().put(KEY_ENTRY_ROW, keyArr[0] + DOT + keyArr[1] + DOT + keyArr[2]);
				StringBuilder localeEntityName = getEntityLocaleNames(entryEntityNames,
						v.get(0).get(FIELD_PATH).toString().split("\\."));
				// The nested row's key combines the first two cached segments with the collection
				// name, matching what entryRowClick produces for the same line.
				target.set(KEY_ENTRY_ROW, keyArr[0] + DOT + keyArr[1] + DOT + next.getKey());
				target.set(FIELDNAME, localeEntityName);
				target.set("next", SEP);
			} else {
				Map<String, Object> v = (Map<String, Object>) next.getValue();
				// The two-argument lookup returns null for a key the entity does not define, so
				// such a row gets no label here.
				String localeFieldName = getLocaleFieldName(dataEntityType, next.getKey());
				statusText = status;
				target.set(STATUS, statusText);
				if (v.get(OLD_VALUE_FIELD) != null) {
					target.set(FIELDNAME, localeFieldName);
					if (StringUtils.isNotBlank(v.get(OLD_VALUE_FIELD))) {
						target.set(BV, v.get(OLD_VALUE_FIELD));
					}
				} else {
					target.set(FIELDNAME, localeFieldName);
				}
				if (StringUtils.isNotBlank(v.get(NEW_VALUE_FIELD))) {
					target.set(AV, v.get(NEW_VALUE_FIELD));
				}
			}
		}
		this.getView().updateView(TREEENTRYENTITY);
	}

	/**
	 * Rebuilds the subentry list from segments 0 to 2 of the cached key, so the key must have at
	 * least three segments; the level-4 breadcrumb is hidden.
	 */
	@SuppressWarnings("unchecked")
	private void updateSubEntryEntity() {
		this.getView().setVisible(false, new String[] { L4, SUBENTRYENTITYLINE });
		this.getModel().deleteEntryData(TREEENTRYENTITY);
		String key = this.getPageCache().get(KEY_ENTRY_ROW);
		String modifyContent = this.getPageCache().get(MODIFY_CONTENT);
		LinkedHashMap<String, Object> modifyContentMap = JSON.parseObject(modifyContent,
				new TypeReference<LinkedHashMap<String, Object>>() {
				});
		Iterator<Entry<String, Object>> modifyContentIt = modifyContentMap.entrySet().iterator();
		List<JSONObject> list = null;
		List<JSONObject> subEntryEntity = new ArrayList<>();
		while (modifyContentIt.hasNext()) {
			Entry<String, Object> next = modifyContentIt.next();
			if (next.getKey().equals(key.split("\\.")[0])) {
				list = (List<JSONObject>) next.getValue();
				for (JSONObject jo : list) {
					if (jo.get(FIELD_PATH).toString().split("\\.")[1].equals(key.split("\\.")[1])) {
						// The nested collection is read by the name in segment 2; with no matching
						// line record the list stays empty.
						subEntryEntity = (List<JSONObject>) jo.get(key.split("\\.")[2]);
					}
				}
			}
		}
		Map<String, LocaleString> entryEntityNames = getEntryEntityNames();
		this.getModel().batchCreateNewEntryRow(TREEENTRYENTITY, subEntryEntity.size());
		DynamicObjectCollection currentEntryEntity = this.getModel().getEntryEntity(TREEENTRYENTITY);
		for (int i = 0; i < subEntryEntity.size(); i++) {
			DynamicObject target = currentEntryEntity.get(i);
			Iterator<Entry<String, Object>> it = subEntryEntity.get(i).entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, Object> next = it.next();
				String k = next.getKey();
				Object v = next.getValue();
				if (FIELD_PATH.equals(k)) {
					// Status comes from each subentry record's own change-kind value.
					statusText = (String) ((JSONObject) subEntryEntity.get(i)).get(CHANGE_FLAG);
					if ("+".equals(statusText)) {
						statusText = ResManager.loadKDString("● 新增", ADUIT_LOG_DETAIL_PLUGIN_1, BOS_FORM_BUSINESS);
					} else if (MINUS.equals(statusText)) {
						statusText = ResManager.loadKDString("● 删除", ADUIT_LOG_DETAIL_PLUGIN_2, BOS_FORM_BUSINESS);
					} else {
						statusText = ResManager.loadKDString("● 修改", ADUIT_LOG_DETAIL_PLUGIN_0, BOS_FORM_BUSINESS);
					}
					StringBuilder localeEntityName = getEntityLocaleNamesWithSeq(entryEntityNames,
							v.toString().split("\\."));
					target.set(STATUS, statusText);
					// Example: cached "entryentity.2.subentryentity" and path "Sub.5" give
					// "entryentity.2.subentryentity.5".
					target.set(KEY_ENTRY_ROW, key.split("\\.")[0] + DOT + key.split("\\.")[1] + DOT
							+ key.split("\\.")[2] + DOT + v.toString().split("\\.")[1]);
					target.set(FIELDNAME, localeEntityName);
					target.set("next", SEP);
				}
			}
		}
		this.getView().updateView(TREEENTRYENTITY);
	}

	/**
	 * Builds the bill level. Loads the audit record from one of two sources, caches the entity id
	 * and change JSON, sets the bill breadcrumb caption, hides the deeper breadcrumbs and fills
	 * one grid row per top-level key.
	 */
	@SuppressWarnings("unchecked")
	private void setBillData() {
		// Clearing the cached key marks the bill level; propertyChanged rebuilds from here when it
		// finds no key.
		this.getPageCache().remove("key");
		Object pkId = this.getView().getFormShowParameter().getCustomParam(PKID);
		Object esAduitLog = this.getView().getFormShowParameter().getCustomParam("aduitLog");
		Object opdate = this.getView().getFormShowParameter().getCustomParam("opdate");
		Object qfilter_opdate = this.getView().getFormShowParameter().getCustomParam("qfilter_opdate");
		String entityId = "";
		Object caption = null;
		DynamicObject logObject = null;
		// The log ORM path is taken when the "aduitLog" custom parameter equals "esAduitLog";
		// otherwise the record comes from the audit view entity.
		if (esAduitLog != null && "esAduitLog".equals(esAduitLog)) {
			LogORM logOrm = LogORM.create();
			MainEntityType entityType = (MainEntityType) EntityMetadataCache.getDataEntityType("bos_aduit_log_new");
			// The primary key from the show parameter is converted to the database type of the log
			// entity's primary key before filtering.
			Object originPk = DbTypeConverter.safeConvert(entityType.getPrimaryKey().getDbType(), pkId);
			String selectFields = "id,username,opname,opdate,modifybillno,bizobjname,modifybillid,modifycontent,modifycontent_tag,modifyfields,bizobjnumber";
			QFilter qFilter = new QFilter("id", "=", originPk);
			// An operation date given as epoch milliseconds, and a serialized filter string, both
			// narrow the id filter.
			if (opdate instanceof Long) {
				qFilter.and(new QFilter("opdate", "=", new java.util.Date((Long) opdate)));
			}
			if (qfilter_opdate instanceof String) {
				qFilter.and(QFilter.fromSerializedString((String) qfilter_opdate));
			}
			QFilter[] filters = new QFilter[] { qFilter };
			DynamicObjectCollection cols = logOrm.query("bos_aduit_log_new", selectFields, filters, 1, 0);
			// The first returned row is used, so the query must return at least one row.
			logObject = cols.get(0);
			entityId = logObject.getString("bizobjnumber");
			// The single-pass loop lets a missing form config break out without a caption; a
			// failed lookup is logged and also leaves the caption null.
			do {
				try {
					FormConfig formConfig = FormMetadataCache.getFormConfig(entityId);
					if (formConfig == null) {
						break;
					}
					caption = formConfig.getCaption();
				} catch (Exception e) {
					log.info("entityId:{}", entityId, e);
				}
			} while (false);
			// Falls back to the business object name stored in the log when no form caption was
			// found.
			if (caption == null) {
				caption = new LocaleString(logObject.getString("bizobjname"));
			}
		} else {
			logObject = BusinessDataServiceHelper.loadSingle(pkId, BOS_ADUIT_LOG_VIEW);
			DynamicObject bizobj = logObject.getDynamicObject(BIZOBJ);
			// On this path the entity id is the number of the referenced business object, read
			// through its number property.
			entityId = bizobj.getString(((BasedataEntityType) bizobj.getDataEntityType()).getNumberProperty());
			caption = bizobj.getLocaleString("name");
		}

		MainEntityType dataEntityType = (MainEntityType) EntityMetadataCache.getDataEntityType(entityId);
		this.getPageCache().put("entityId", entityId);
		Map<String, Object> name = new HashMap<>();
		name.put(TEXT, caption);
		this.getView().updateControlMetadata(BILL, name);
		this.getView().setVisible(false, new String[] { L1, L2, L3, L4, ENTRYENTITY, SUBENTRYENTITY, ENTRYENTITYLINE,
				SUBENTRYENTITYLINE });
		String modifyContent = logObject.getString(MODIFYCONTENT_TAG);
		// With no change content the method returns after hiding the breadcrumbs, without clearing
		// the grid's existing rows.
		if (StringUtils.isBlank(modifyContent)) {
			return;
		}
		this.getPageCache().put(MODIFY_CONTENT, modifyContent);
		LinkedHashMap<String, Object> modifyContentMap = JSON.parseObject(modifyContent,
				new TypeReference<LinkedHashMap<String, Object>>() {
				});
		Iterator<Entry<String, Object>> modifyContentIt = modifyContentMap.entrySet().iterator();
		List<Map<String, Object>> list = new ArrayList<>(modifyContentMap.size());
		while (modifyContentIt.hasNext()) {
			Map<String, Object> map = new LinkedHashMap<>();
			Entry<String, Object> next = modifyContentIt.next();
			String k = next.getKey();
			Object v = next.getValue();
			// The path, meta and workflow keys are not shown as rows.
			if (FIELD_PATH.equals(k) || KEY_FLAG.equals(k) || KEY_WORKFLOW_INFO.equals(k)) {
				continue;
			}
			// A top-level change-kind value sets one status for all bill-level rows: "+" gives
			// added, any other value deleted.
			if (CHANGE_FLAG.equals(k)) {
				if ("+".equals(v)) {
					// 新增行
					statusText = ResManager.loadKDString("● 新增", ADUIT_LOG_DETAIL_PLUGIN_1, BOS_FORM_BUSINESS);
				} else {
					// 删除行
					statusText = ResManager.loadKDString("● 删除", ADUIT_LOG_DETAIL_PLUGIN_2, BOS_FORM_BUSINESS);
				}
			} else {
				map.put(k, v);
				list.add(map);
			}
		}
		Map<String, LocaleString> entryEntityNames = getEntryEntityNames();
		this.getModel().deleteEntryData(TREEENTRYENTITY);
		this.getModel().batchCreateNewEntryRow(TREEENTRYENTITY, list.size());
		DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(TREEENTRYENTITY);
		for (int i = 0; i < list.size(); i++) {
			DynamicObject target = entryEntity.get(i);
			Map<String, Object> map = list.get(i);
			Entry<String, Object> next = map.entrySet().iterator().next();
			String nextKey = next.getKey();
			String fieldName = getLocaleFieldName(dataEntityType, nextKey);
			// A map value is a single field change; a list value is an entry collection that can
			// be drilled into.
			if (next.getValue() instanceof Map) {
				Map<String, Object> v = (Map<String, Object>) next.getValue();
				target.set(STATUS, statusText);
				target.set(KEY_ENTRY_ROW, nextKey);
				// Fields the entity type does not define are labelled with the record's path
				// value.
				if (fieldName == null) {
					fieldName = (String) v.get(FIELD_PATH);
				}
				if (v.get(OLD_VALUE_FIELD) != null) {
					target.set(FIELDNAME, fieldName);
					if (StringUtils.isNotBlank(v.get(OLD_VALUE_FIELD))) {
						target.set(BV, v.get(OLD_VALUE_FIELD));
					}
				} else {
					target.set(FIELDNAME, fieldName);
				}
				if (StringUtils.isNotBlank(v.get(NEW_VALUE_FIELD))) {
					target.set(AV, v.get(NEW_VALUE_FIELD));
				}
			} else {
				List<Map<String, Object>> v = (List<Map<String, Object>>) ((Entry<String, Object>) map.entrySet()
						.iterator().next()).getValue();
				target.set(STATUS, statusText);
				target.set(KEY_ENTRY_ROW, nextKey);
				// The collection's label is the localized name of the entity taken from its first
				// record's path.
				StringBuilder localeEntityName = getEntityLocaleNames(entryEntityNames,
						v.get(0).get(FIELD_PATH).toString().split("\\."));
				target.set(FIELDNAME, localeEntityName);
				target.set("next", SEP);
			}
		}
		this.getView().updateView(TREEENTRYENTITY);
	}

	/**
	 * Returns the field's localized display name, or null when the entity type does not resolve
	 * the key.
	 */
	private String getLocaleFieldName(MainEntityType dataEntityType, String nextKey) {
		IDataEntityProperty findProperty = dataEntityType.findProperty(nextKey);
		String fieldName = null;
		if (findProperty != null) {
			fieldName = findProperty.getDisplayName().getLocaleValue();
		}
		return fieldName;
	}

	/**
	 * Turns segment 0 of a split path into the current-locale entity name when it is one of the
	 * known translations, otherwise keeps it as written; the row id segment is dropped.
	 */
	private StringBuilder getEntityLocaleNames(Map<String, LocaleString> entryEntityNames, String[] splitEntityNames) {
		String entityName = splitEntityNames[0];
		StringBuilder localeEntityName = new StringBuilder(entityName);
		LocaleString localeEntityNameObject = entryEntityNames.get(entityName);
		if (localeEntityNameObject != null) {
			localeEntityName = new StringBuilder(localeEntityNameObject.getLocaleValue());
		}
		return localeEntityName;
	}

	/**
	 * Same lookup as getEntityLocaleNames but keeps segment 1, e.g. ["Sub", "5"] gives the
	 * localized name followed by ".5"; a one-segment path gives only the name.
	 */
	private StringBuilder getEntityLocaleNamesWithSeq(Map<String, LocaleString> entryEntityNames,
			String[] splitEntityNames) {
		String entityName = splitEntityNames[0];
		StringBuilder localeEntityName = new StringBuilder(entityName);
		LocaleString localeEntityNameObject = entryEntityNames.get(entityName);
		if (localeEntityNameObject != null) {
			localeEntityName = new StringBuilder(localeEntityNameObject.getLocaleValue());
		}
		if (splitEntityNames.length > 1) {
			localeEntityName.append(DOT);
			localeEntityName.append(splitEntityNames[1]);
		}
		return localeEntityName;
	}

	/**
	 * Rebuilds a subentry line from the four-segment cached key, as entryRowClick does at level 4,
	 * but labels rows with each field's path value instead of a localized name. The caller
	 * refreshes the grid.
	 */
	@SuppressWarnings("unchecked")
	private void updateSubEntryEntityLine() {
		String status = this.getPageCache().get(STATUS);
		String key = this.getPageCache().get(KEY_ENTRY_ROW);
		String modifyContent = this.getPageCache().get(MODIFY_CONTENT);
		this.getModel().deleteEntryData(TREEENTRYENTITY);
		this.getView().setVisible(true, new String[] { ISSAME });
		this.getView().setVisible(true, new String[] { L4, SUBENTRYENTITYLINE });
		LinkedHashMap<String, Object> modifyContentMap = JSON.parseObject(modifyContent,
				new TypeReference<LinkedHashMap<String, Object>>() {
				});
		Iterator<Entry<String, Object>> modifyContentEntrySet = modifyContentMap.entrySet().iterator();
		List<JSONObject> list = null;
		List<JSONObject> subEntryEntity = null;
		JSONObject subEntryEntityLine = new JSONObject();
		while (modifyContentEntrySet.hasNext()) {
			Entry<String, Object> next = modifyContentEntrySet.next();
			if (next.getKey().equals(key.split("\\.")[0])) {
				list = (List<JSONObject>) next.getValue();
				for (JSONObject jo : list) {
					if (jo.get(FIELD_PATH).toString().split("\\.")[1].equals(key.split("\\.")[1])) {
						subEntryEntity = (List<JSONObject>) jo.get(key.split("\\.")[2]);
						for (JSONObject j : subEntryEntity) {
							if (j.get(FIELD_PATH).toString().split("\\.")[1].equals(key.split("\\.")[3])) {
								subEntryEntityLine = j;
							}
						}
					}
				}
			}
		}
		Iterator<Entry<String, Object>> modifySubEntryEntityLineIt = subEntryEntityLine.entrySet().iterator();
		List<Map<String, Object>> fieldRows = new ArrayList<>(subEntryEntityLine.size());
		while (modifySubEntryEntityLineIt.hasNext()) {
			Map<String, Object> map = new LinkedHashMap<>();
			Entry<String, Object> next = modifySubEntryEntityLineIt.next();
			String k = next.getKey();
			Object v = next.getValue();
			if (CHANGE_FLAG.equals(k) || FIELD_PATH.equals(k) || KEY_FLAG.equals(k)
					|| KEY_WORKFLOW_INFO.equals(k)) {
				continue;
			}
			map.put(k, v);
			fieldRows.add(map);
		}
		this.getModel().batchCreateNewEntryRow(TREEENTRYENTITY, fieldRows.size());
		DynamicObjectCollection currentEntryEntity = this.getModel().getEntryEntity(TREEENTRYENTITY);
		for (int i = 0; i < fieldRows.size(); i++) {
			DynamicObject target = currentEntryEntity.get(i);
			JSONObject j = (JSONObject) fieldRows.get(i).entrySet().iterator().next().getValue();
			if (j.get(OLD_VALUE_FIELD) != null) {
				target.set(FIELDNAME, j.get(FIELD_PATH));
				if (StringUtils.isNotBlank(j.get(OLD_VALUE_FIELD))) {
					target.set(BV, j.get(OLD_VALUE_FIELD));
				}
			} else {
				target.set(FIELDNAME, j.get(FIELD_PATH));
			}
			if (StringUtils.isNotBlank(j.get(NEW_VALUE_FIELD))) {
				target.set(AV, j.get(NEW_VALUE_FIELD));
			}
			statusText = status;
			target.set(STATUS, statusText);
		}
	}

	/**
	 * Reacts only to the issame checkbox. Ticking filters the current grid; unticking rebuilds the
	 * current level from the cached JSON, choosing the level from the cached key.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		if (!ISSAME.equals(e.getProperty().getName())) {
			return;
		}
		// Reads the new value from the first change set entry.
		boolean isChecked = (boolean) e.getChangeSet()[0].getNewValue();
		if (isChecked) {
			// 隐藏前后值相同的行
			change();
		} else {
			// 默认值
			String key = getPageCache().get(KEY_ENTRY_ROW);
			// A null key means the bill level is shown, so it is rebuilt in full.
			if (key == null) {
				setBillData();
			} else {
				// At the entry-list level rows carry no values and are left as they are, without a
				// refresh.
				if (!key.contains(DOT)) {
					return;
				}
				if (key.split("\\.").length == 2) {
					String status = this.getPageCache().get(STATUS);
					this.getView().setVisible(true, new String[] { ISSAME });
					String modifyContent = this.getPageCache().get(MODIFY_CONTENT);
					LinkedHashMap<String, Object> modifyContentMap = JSON.parseObject(modifyContent,
							new TypeReference<LinkedHashMap<String, Object>>() {
							});
					Iterator<Entry<String, Object>> modifyContentEntrySet = modifyContentMap.entrySet().iterator();
					List<JSONObject> list = null;
					JSONObject modifyEntryEntityLine = new JSONObject();
					while (modifyContentEntrySet.hasNext()) {
						Entry<String, Object> next = modifyContentEntrySet.next();
						if (next.getKey().equals(key.split("\\.")[0])) {
							list = (List<JSONObject>) next.getValue();
							for (JSONObject jo : list) {
								if (jo.get(FIELD_PATH).toString().split("\\.")[1].equals(key.split("\\.")[1])) {
									modifyEntryEntityLine = jo;
								}
							}
						}
					}
					Iterator<Entry<String, Object>> modifyEntryEntityLineSet = modifyEntryEntityLine.entrySet()
							.iterator();
					this.getModel().deleteEntryData(TREEENTRYENTITY);
					List<Map<String, Object>> list2 = new ArrayList<>(modifyEntryEntityLine.size());
					while (modifyEntryEntityLineSet.hasNext()) {
						Map<String, Object> map = new LinkedHashMap<>();
						Entry<String, Object> next = modifyEntryEntityLineSet.next();
						String k = next.getKey();
						Object v = next.getValue();
						// Only the change-kind, path and meta keys are skipped here; scalar fields
						// and nested collections are kept in JSON order rather than fields first.
						if (CHANGE_FLAG.equals(k) || FIELD_PATH.equals(k) || KEY_FLAG.equals(k)) {
							continue;
						}
						map.put(k, v);
						list2.add(map);
					}
					this.getModel().batchCreateNewEntryRow(TREEENTRYENTITY, list2.size());
					DynamicObjectCollection currentEntryEntity = this.getModel().getEntryEntity(TREEENTRYENTITY);
					for (int i = 0; i < list2.size(); i++) {
						DynamicObject target = currentEntryEntity.get(i);
						Entry<String, Object> next = list2.get(i).entrySet().iterator().next();
						if (next.getValue() instanceof List) {
							List<Map<String, Object>> v = (List<Map<String, Object>>) next.getValue();
							if ("+".equals(v.get(0).get(CHANGE_FLAG))) {
								statusText = ResManager.loadKDString("● 新增", ADUIT_LOG_DETAIL_PLUGIN_1, BOS_FORM_BUSINESS);
							} else if (MINUS.equals(v.get(0).get(CHANGE_FLAG))) {
								statusText = ResManager.loadKDString("● 删除", ADUIT_LOG_DETAIL_PLUGIN_2, BOS_FORM_BUSINESS);
							} else {
								statusText = ResManager.loadKDString("● 修改", ADUIT_LOG_DETAIL_PLUGIN_0, BOS_FORM_BUSINESS);
							}
							target.set(STATUS, statusText);
							target.set(KEY_ENTRY_ROW, key + DOT + next.getKey());
							// The nested collection is labelled with the raw entity name from its
							// first record's path, not the localized one.
							target.set(FIELDNAME, v.get(0).get(FIELD_PATH).toString().split("\\.")[0]);
							target.set("next", SEP);
						} else {
							Map<String, Object> v = (Map<String, Object>) next.getValue();
							statusText = status;
							target.set(STATUS, statusText);
							if (v.get(OLD_VALUE_FIELD) != null) {
								target.set(FIELDNAME, v.get(FIELD_PATH));
								if (StringUtils.isNotBlank(v.get(OLD_VALUE_FIELD))) {
									target.set(BV, v.get(OLD_VALUE_FIELD));
								}
							} else {
								target.set(FIELDNAME, v.get(FIELD_PATH));
							}
							if (StringUtils.isNotBlank(v.get(NEW_VALUE_FIELD))) {
								target.set(AV, v.get(NEW_VALUE_FIELD));
							}
						}
					}
				} else if (key.split("\\.").length == 4) {
					updateSubEntryEntityLine();
				}
			}
			this.getView().updateView(TREEENTRYENTITY);
		}
	}

	/**
	 * Applies the same-value filter to whatever the grid currently holds. The kept rows are
	 * collected first, the grid is cleared, and new rows are created and filled from them, so the
	 * kept order is preserved. Example: bv "10" and av "10" is dropped, bv null and av "5" is
	 * kept, bv null and av null is dropped.
	 */
	@SuppressWarnings("unchecked")
	private void change() {
		DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(TREEENTRYENTITY);
		DynamicObjectCollection changed = new DynamicObjectCollection();
		for (int i = 0; i < entryEntity.size(); i++) {
			Object before = entryEntity.get(i).get(BV);
			Object after = entryEntity.get(i).get(AV);
			Object nextFlag = entryEntity.get(i).getString("next");
			// Rows from the data paths always carry a "next" marker of ">" and are kept whatever
			// their values are. A field row where bv is null is compared null-safely with av.
			if (SEP.equals(nextFlag) || !Objects.equals(before, after)) {
				changed.add(entryEntity.get(i));
			}
		}
		// When every row is filtered out the grid is simply emptied and refreshed.
		if (changed.isEmpty()) {
			this.getModel().deleteEntryData(TREEENTRYENTITY);
			this.getView().updateView(TREEENTRYENTITY);
			return;
		}
		this.getModel().deleteEntryData(TREEENTRYENTITY);
		this.getModel().batchCreateNewEntryRow(TREEENTRYENTITY, changed.size());
		DynamicObjectCollection currentEntryEntity = this.getModel().getEntryEntity(TREEENTRYENTITY);
		for (int i = 0; i < changed.size(); i++) {
			DynamicObject target = currentEntryEntity.get(i);
			statusText = (String) changed.get(i).get(STATUS);
			target.set(STATUS, statusText);
			target.set(KEY_ENTRY_ROW, changed.get(i).get(KEY_ENTRY_ROW));
			target.set(FIELDNAME, changed.get(i).get(FIELDNAME));
			target.set(BV, changed.get(i).get(BV));
			target.set(AV, changed.get(i).get(AV));
			target.set("next", changed.get(i).get("next"));
		}
		this.getView().updateView(TREEENTRYENTITY);
	}

	/**
	 * Colours the status cell of each bound row green for the added label, red for the deleted
	 * label and blue for anything else. The match is on the localized label text, so status cells
	 * must hold exactly the strings loaded from the resource manager. The next column is shown
	 * only when at least one row is marked ">".
	 */
	@SuppressWarnings("unchecked")
	public void entryGridBindData(EntryGridBindDataEvent e) {
		TreeEntryGrid treeEntryGrid = this.getControl(TREEENTRYENTITY);
		String redColor = "#E1453E";
		String greenColor = "#26B175";
		String blueColor = "#55A0F5";
		List<RowDataEntity> rows = e.getRows();
		List<CellStyle> cellStyleList = new ArrayList<>();
		boolean isExistNext = false;
		for (int i = 0; i < rows.size(); i++) {
			if (SEP.equals(rows.get(i).getDataEntity().get("next"))) {
				isExistNext = true;
				break;
			}
		}
		for (int i = 0; i < rows.size(); i++) {
			if (ResManager.loadKDString("● 新增", ADUIT_LOG_DETAIL_PLUGIN_1, BOS_FORM_BUSINESS)
					.equals(rows.get(i).getDataEntity().get(STATUS))) {
				CellStyle cellStyle = new CellStyle();
				cellStyle.setRow(i);
				cellStyle.setForeColor(greenColor);
				cellStyle.setFieldKey(STATUS);
				cellStyle.setStyles();
				cellStyleList.add(cellStyle);
			} else if (ResManager.loadKDString("● 删除", ADUIT_LOG_DETAIL_PLUGIN_2, BOS_FORM_BUSINESS)
					.equals(rows.get(i).getDataEntity().get(STATUS))) {
				CellStyle cellStyle = new CellStyle();
				cellStyle.setRow(i);
				cellStyle.setForeColor(redColor);
				cellStyle.setFieldKey(STATUS);
				cellStyle.setStyles();
				cellStyleList.add(cellStyle);
			} else {
				CellStyle cellStyle = new CellStyle();
				cellStyle.setRow(i);
				cellStyle.setForeColor(blueColor);
				cellStyle.setFieldKey(STATUS);
				cellStyle.setStyles();
				cellStyleList.add(cellStyle);
			}
		}
		treeEntryGrid.setCellStyle(cellStyleList);
		if (!isExistNext) {// NOSONAR
			this.getView().setVisible(false, new String[] { "next" });
		} else {
			this.getView().setVisible(true, new String[] { "next" });
		}
	}

	/**
	 * Registers this plugin for row clicks and bind-data events on the tree grid and for clicks on
	 * the five breadcrumb controls.
	 */
	@Override
	public void initialize() {
		TreeEntryGrid treeentryentity = this.getControl(TREEENTRYENTITY);
		treeentryentity.addRowClickListener(this);
		addClickListeners(new String[] { BILL, ENTRYENTITY, ENTRYENTITYLINE, SUBENTRYENTITY, SUBENTRYENTITYLINE });
		TreeEntryGrid treeEntryGrid = getControl(TREEENTRYENTITY);
		treeEntryGrid.addDataBindListener(this);
	}
}
