/*
 * Builds a batch-input dialog that turns several chosen values for each flex dimension into one
 * saved flex record per combination. On load it reads the caller's custom parameters and builds
 * one field per dimension: a text field for simple-valued dimensions, and a multi-select basedata
 * field for the rest. It also adds matching properties to a cloned entity type so the model can
 * hold these values. When the OK button is clicked, text values are split and validated and all
 * selections are expanded into their Cartesian product. Each combination is saved through
 * FlexService, and the resulting ids are returned to the parent page. The parameter fields filled
 * by initParams and the lazily cached flex entity type are shared by every step, so initParams
 * must run before anything reads them.
 */
package kd.bos.form.plugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.util.Tuple2;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.flex.FlexEntireData;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;
import kd.bos.flex.FlexService;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.CoreBusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.JSONUtils;

/**
 * 辅助资料、文本、基础资料维度值的批量录入
 */
public class FlexBatchInputPlugin extends AbstractFormPlugin implements ClickListener {
	private final static Log log = LogFactory.getLog(FlexBatchInputPlugin.class);
	private String parentFormId;
	private int flexTypeId;
	private String parentPageId;
	private String flexEditKey;
	private String appId;
	private String flexEditDisplayName;
	private List<Long> flexPropertyIds;
	private List<Map<String, Object>> flexPropertyMapList;
	private String flexEditValue;
	private FlexEntityType flexEntityType;

	private final static String FLEXDIM_PANNEL_KEY = "flexdimpannel";
	//辅助资料标识
	private final static String ASSISTANT_VALUE_TYPE = "2";

	private final static String FORMID_ASSISTANTDATAGROUP = "bos_assistantdatagroup";
	// 辅助资料维度使用的明细实体
	private final static String ASSISTANT_VALUE_SOURCE = "bos_assistantdata_detail";
	//文本框类型
	private final static String SIMPLE_VALUE_TYPE = "3";

	private final static String SIMPLE_VALUE_SPLIT = ",|;|；";

	private final static String BOS_FORM_BUSINESS = "bos-form-business";

	//最大录入行数
	private final static int MAX_ROW_COUNT = 100;

	/**
	 * Maps each bit of a dimension's "vi" flag to a state name; getClientMetaValue collects the
	 * name of every set bit, so 5 (1|4) yields "new" and "view".
	 */
	private final static Map<Integer, String> viMap = new HashMap<>(6);
	static {
		viMap.put(1 << 0, "new");
		viMap.put(1 << 1, "edit");
		viMap.put(1 << 2, "view");
		viMap.put(1 << 3, "init");
		viMap.put(1 << 4, "submit");
		viMap.put(1 << 5, "audit");
	}

	/**
	 * Same bit scheme as viMap for the "l" flag, except that bit 8 has no entry here, so it never
	 * contributes a name to the lock states.
	 */
	private final static Map<Integer, String> lockMap = new HashMap<>(5);
	static {
		lockMap.put(1 << 0, "new");
		lockMap.put(1 << 1, "edit");
		lockMap.put(1 << 2, "view");
		lockMap.put(1 << 4, "submit");
		lockMap.put(1 << 5, "audit");
	}

	/**
	 * Copies the caller's custom parameters into fields; every key read with toString must be
	 * present, and flexTypeId must arrive as an Integer for the int cast to succeed.
	 */
	private void initParams(FormShowParameter parameter) {
		parentFormId = parameter.getParentFormId();
		Map<String, Object> map = parameter.getCustomParams();
		appId = map.get("appId").toString();
		flexTypeId = (int) map.get("flexTypeId");
		parentPageId = map.get("pageId").toString();
		flexEditKey = map.get("flexEditKey").toString();
		flexEditDisplayName = map.get("flexEditDisplayName").toString();
		flexPropertyIds = (List<Long>) map.get("flexPropertyIds");
		flexPropertyMapList = (List<Map<String, Object>>) map.get("flexPropertyMapList");
		flexEditValue = map.get("flexEditValue").toString();
	}

	/**
	 * Built on first use from the parameters set by initParams and cached afterwards, so all later
	 * calls see the same dimension list and order.
	 */
	private FlexEntityType getFlexEntityType() {
		if (flexEntityType == null) {
			flexEntityType = FlexEntityMetaUtils.getBasedataPropFlexEntityType(parentFormId, flexEditKey, flexTypeId,
					this.flexPropertyIds);
		}
		return flexEntityType;
	}

	/**
	 * 创建字段控件
	 */
	private FlexPanelAp createDynamicPanel() {
		// Adds one FieldAp per flex property, in the order returned by the flex entity type; the
		// control keys match the property names registered in registerProps.
		FlexPanelAp headPanelAp = new FlexPanelAp();
		headPanelAp.setKey("headAp");

		FlexEntityType flexEntityType = getFlexEntityType();
		List<FlexProperty> flexProperties = flexEntityType.getFlexProperties();

		for (FlexProperty property : flexProperties) {
			String valueType = property.getValueType();
			FieldAp fieldAp = new FieldAp();
			fieldAp.setName(property.getName());
			fieldAp.setQuickAddNew(false);
			fieldAp.setFireUpdEvt(true);

			// 批量录入时使用维度上的必录性、显示/锁定性等
			// 锁定属性
			String lock = getClientMetaValue(lockMap, "l", property.getFlexField());
			if (StringUtils.isNotBlank(lock)) {
				fieldAp.setLock(lock);
			}
			// 显示属性
			String vi = getClientMetaValue(viMap, "vi", property.getFlexField());
			if (StringUtils.isNotBlank(vi)) {
				fieldAp.setVisible(vi);
			}
			// Simple (text) dimensions get a single text box whose content is later split into
			// several values.
			if (valueType.equals(SIMPLE_VALUE_TYPE)) {
				// 文本控件
				fieldAp.setId(property.getFlexField());
				fieldAp.setKey(property.getFlexField());

				TextField field = new TextField();
				field.setName(property.getName());
				field.setId(property.getFlexField());
				field.setKey(property.getFlexField());
				field.setMustInput(getMustInput(property.getFlexField()));
				Tips tips = new Tips();
				// The hover tip inserts the same separator pattern that getCombinationData uses
				// for splitting.
				tips.setContent(
						new LocaleString(String.format(
								ResManager.loadKDString("多个值请以“%s”分隔", "FlexBatchInputPlugin_7", BOS_FORM_BUSINESS),
								SIMPLE_VALUE_SPLIT)));
				tips.setTriggerType("hover");
				tips.setType("text");
				fieldAp.setCtlTips(tips);
				fieldAp.setField(field);
			} else {
				String valueSource;
				// Assistant-data dimensions always point at the detail entity instead of the
				// dimension's own value source.
				if (valueType.equals(ASSISTANT_VALUE_TYPE)) {
					// 辅助资料取明细实体
					valueSource = ASSISTANT_VALUE_SOURCE;
				} else {
					valueSource = property.getValueSource();
				}

				fieldAp.setId(property.getFlexField());
				fieldAp.setKey(property.getFlexField());
				fieldAp.setF7MultipleSelect(true);

				MulBasedataField field = new MulBasedataField();
				field.setId(property.getFlexField());
				field.setKey(property.getFlexField());
				field.setName(property.getName());
				field.setDisplayProp(property.getDisplayStyle().getDisplayProperty().toString());
				// The cast requires the value source to resolve to a basedata entity type.
				BasedataEntityType sourceType = (BasedataEntityType) EntityMetadataCache.getDataEntityType(valueSource);
				field.setBaseEntityId(sourceType.getEntityTypeId());
				field.setMustInput(getMustInput(property.getFlexField()));
				fieldAp.setField(field);
			}

			headPanelAp.getItems().add(fieldAp);
		}

		return headPanelAp;
	}

	/**
	 * 注册自定义属性到实体
	 */
	private void registerProps(MainEntityType mainEntityType) {
		// Each property added here is marked dbIgnore, so the dialog model holds the values
		// without persisting them; the names equal the flex field keys used by the controls.
		FlexEntityType flexEntityType = getFlexEntityType();
		List<FlexProperty> flexProperties = flexEntityType.getFlexProperties();
		for (FlexProperty property : flexProperties) {
			String valueType = property.getValueType();
			if (valueType.equals(SIMPLE_VALUE_TYPE)) {
				TextProp prop = new TextProp();
				prop.setAlias(property.getFlexField());
				prop.setName(property.getFlexField());
				prop.setDisplayName(property.getName());
				prop.setDbIgnore(true);
				mainEntityType.addProperty(prop);
			} else {
				String valueSource;
				if (valueType.equals(ASSISTANT_VALUE_TYPE)) {
					// 辅助资料取明细实体
					valueSource = ASSISTANT_VALUE_SOURCE;
				} else {
					valueSource = property.getValueSource();
				}
				BasedataEntityType sourceType = (BasedataEntityType) EntityMetadataCache.getDataEntityType(valueSource);
				// Item type of the multi-basedata entry, carrying both the basedata reference and
				// its id column.
				DynamicObjectType dynamicObjectType = new DynamicObjectType(property.getFlexField());
				dynamicObjectType.setAlias(property.getFlexField());
				dynamicObjectType.setDbIgnore(true);

				BasedataProp baseProp = new BasedataProp();
				baseProp.setBaseEntityId(sourceType.getName());
				baseProp.setAlias("FBasedataId");
				baseProp.setName("fbasedataid");
				baseProp.setDbIgnore(true);
				baseProp.setComplexType(sourceType);
				dynamicObjectType.addProperty(baseProp);

				LongProp baseIdProp = new LongProp();
				baseIdProp.setAlias("FBasedataId_Id");
				baseIdProp.setName("fbasedataid_id");
				baseIdProp.setDbIgnore(true);
				dynamicObjectType.addProperty(baseIdProp);

				MulBasedataProp prop = new MulBasedataProp();
				prop.setAlias(property.getFlexField());
				prop.setName(property.getFlexField());
				prop.setDisplayName(property.getName());
				prop.setBaseEntityId(sourceType.getName());
				prop.setItemType(dynamicObjectType);
				// 有组织职能时设置组织职能
				if (property.getOrgFunc() != 0) {
					prop.setOrgFunc(property.getOrgFuncNumber());
				}
				mainEntityType.addProperty(prop);
			}
		}
	}

	/**
	 * Returns null for no input; otherwise one map per combination. For example, A={a1,a2} and
	 * B={b1,b2,b3} give 2*3=6 rows in the order a1b1, a1b2, a1b3, a2b1 and so on, because record
	 * works like an odometer whose last position advances fastest.
	 */
	private List<Map<String, Object>> getCartesianValues(List<Tuple2<String, Object[]>> values) {
		if (values == null || values.isEmpty()) {
			return null;
		}
		int rows = 1;
		// 求数组的总行数，就是列的笛卡尔乘积
		for (Tuple2<String, Object[]> data : values) {
			// Each tuple holds at least one value because empty selections are filtered out
			// upstream; an empty array would make rows 0.
			rows *= data.t2.length;
		}
		// 用于存放笛卡尔积的当前值
		int[] record = new int[values.size()];
		List<Map<String, Object>> results = new ArrayList<>(rows);
		for (int i = 0; i < rows; i++) {
			// 外循环循环一下得到一个结果,也就是行的循环
			Map<String, Object> row = new HashMap<>(record.length);
			for (int index = 0; index < record.length; index++) {
				// 内循环循环一次,得到这行的一个元素,也就是列的循环
				Tuple2<String, Object[]> tupleValue = values.get(index);
				row.put(tupleValue.t1, tupleValue.t2[record[index]]);
			}
			results.add(row);
			// 求当前笛卡尔的值(回溯思想)
			cartesianBacktracking(values, record, values.size() - 1);
		}
		return results;
	}

	/**
	 * Advances the odometer by one. With lengths [2,3], [0,2] becomes [0,3], which wraps to [1,0].
	 * After the final row, position 0 is left past its end, but the caller's loop stops before
	 * reading it again.
	 */
	private void cartesianBacktracking(List<Tuple2<String, Object[]>> values, int[] record, int level) {
		// 求当前笛卡尔的值并不复杂,只需要利用回溯的思想,给record赋值,它的各位表示列所在的位置
		// 超过了当前行的最大列的个数，就要往回退一位,对上一位进行++操作
		record[level]++;
		if (record[level] >= values.get(level).t2.length && level > 0) {
			record[level] = 0;
			cartesianBacktracking(values, record, level - 1);
		}
	}

	/**
	 * Validates text values against the dimension's data type and throws on the first problem
	 * found; any data type that is not FlexVarchar is treated as FlexDecimal.
	 */
	private void checkDimValues(FlexProperty property, Object[] dataValues) {
		Object[] invalidValues = null;
		Object dataTypeObject = property.getDataTypeObject();
		if (dataTypeObject instanceof FlexProperty.FlexVarchar) {
			FlexProperty.FlexVarchar flexVarchar = (FlexProperty.FlexVarchar) dataTypeObject;
			// A length of 0 or less means no length limit is applied.
			if (flexVarchar.getLength() > 0) {
				invalidValues = Arrays.stream(dataValues).filter(x -> x.toString().length() > flexVarchar.getLength())
						.toArray();
			}
			if ((invalidValues != null && invalidValues.length > 0)) {
				throw new KDBizException(
						ResManager.loadKDString("%1$s“%2$s”长度不能超过%3$s。", "FlexBatchInputPlugin_1", BOS_FORM_BUSINESS,
								property.getName().getLocaleValue(), invalidValues[0], flexVarchar.getLength()));
			}
		} else {
			FlexProperty.FlexDecimal flexDecimal = (FlexProperty.FlexDecimal) dataTypeObject;
			// Flags a value that is out of range, has a scale different from the required one,
			// exceeds the precision, or has a multi-digit integer part starting with 0; a
			// non-numeric value throws immediately from inside the stream.
			invalidValues = Arrays.stream(dataValues).filter(x -> {
				try {
					BigDecimal decimal = new BigDecimal(x.toString());
					String intStr = x.toString().split("\\.")[0];

					return decimal.compareTo(flexDecimal.getMax()) > 0 || decimal.compareTo(flexDecimal.getMin()) < 0
							|| decimal.scale() != flexDecimal.getScale()
							|| decimal.precision() > flexDecimal.getPrecision() || intStr.length() > 1
							&& intStr.startsWith("0");

				} catch (Exception ex) {
					// 非数值时直接抛出异常
					throw new KDBizException(
							ResManager.loadKDString("%1$s“%2$s”不是数值格式，请重新输入。", "FlexBatchInputPlugin_5", BOS_FORM_BUSINESS,
									property.getName().getLocaleValue(), x.toString()));
				}
			}).toArray();

			// Re-checks only the first invalid value, in a fixed order, to choose the message:
			// range, then leading zero, then precision, then scale. "012" fails on the leading
			// zero, while "0.50" passes that check because its integer part is just "0".
			if (invalidValues.length > 0) {
				BigDecimal decimal = new BigDecimal(invalidValues[0].toString());
				String intStr = invalidValues[0].toString().split("\\.")[0];

				if (decimal.compareTo(flexDecimal.getMax()) > 0 || decimal.compareTo(flexDecimal.getMin()) < 0) {
					throw new KDBizException(
							ResManager.loadKDString("%1$s“%2$s”不得超出数值范围[%3$s,%4$s]。", "FlexBatchInputPlugin_2",
									BOS_FORM_BUSINESS, property.getName().getLocaleValue(), invalidValues[0],
									flexDecimal.getMin().setScale(flexDecimal.getScale()).toString(),
									flexDecimal.getMax().setScale(flexDecimal.getScale()).toString()));
				}
				if (intStr.length() > 1 && intStr.startsWith("0")) {
					throw new KDBizException(
							ResManager.loadKDString("%1$s“%2$s”不能以0开头。", "FlexBatchInputPlugin_9", BOS_FORM_BUSINESS,
									property.getName().getLocaleValue(), invalidValues[0]));
				}
				if (decimal.precision() > flexDecimal.getPrecision()) {
					throw new KDBizException(
							ResManager.loadKDString("%1$s“%2$s”的整体精度不得超过%3$s。", "FlexBatchInputPlugin_3",
									BOS_FORM_BUSINESS, property.getName().getLocaleValue(), invalidValues[0],
									flexDecimal.getPrecision()));
				}
				// Scale must match exactly; with a scale of 2, "1.5" (scale 1) is rejected even
				// though it is numerically valid.
				if (decimal.scale() != flexDecimal.getScale()) {
					throw new KDBizException(
							ResManager.loadKDString("%1$s“%2$s”的小数精度必须输入%3$s位。", "FlexBatchInputPlugin_4",
									BOS_FORM_BUSINESS, property.getName().getLocaleValue(), invalidValues[0],
									flexDecimal.getScale()));
				}
			}
		}
	}

	/**
	 * Gathers the chosen values of each dimension under the key "$$<flexEditKey>__<flexField>",
	 * which batchSaveFlexData looks up in the flex entity's properties. Dimensions left empty are
	 * omitted from the combinations.
	 */
	private List<Map<String, Object>> getCombinationData() {
		List<Tuple2<String, Object[]>> values = new ArrayList<>();
		FlexEntityType flexEntityType = getFlexEntityType();
		for (FlexProperty property : flexEntityType.getFlexProperties()) {
			String key = String.format("$$%s__%s", flexEditKey, property.getFlexField());
			if (property.getValueType().equals(SIMPLE_VALUE_TYPE)) {
				Object dataObj = getModel().getValue(property.getFlexField());
				if (dataObj == null) {
					continue;
				}
				// Splits on the separators, trims, and drops blanks, so "a, b;;c" becomes [a, b,
				// c].
				Object[] dataValues = Arrays.stream(dataObj.toString().split(SIMPLE_VALUE_SPLIT)).map(String::trim)
						.filter(StringUtils::isNotBlank).toArray();
				if (dataValues.length > 0) {
					// 对维度值进行后端校验
					checkDimValues(property, dataValues);
					values.add(new Tuple2<>(key, dataValues));
				}
			} else {
				DynamicObjectCollection dataObj = (DynamicObjectCollection) getModel().getValue(property.getFlexField());
				if (dataObj != null && dataObj.size() > 0) {
					// Basedata selections contribute their primary keys, not the objects
					// themselves.
					values.add(new Tuple2<>(key, dataObj.stream().map(DataEntityBase::getPkValue).toArray()));
				}
			}
		}

		return getCartesianValues(values);
	}

	/**
	 * Requires at least one combination and at most MAX_ROW_COUNT, checked after the full product
	 * is built, so 11 x 10 choices (110 rows) are rejected.
	 */
	private void updateEntryData() {
		List<Map<String, Object>> values = getCombinationData();
		if (values == null || values.isEmpty()) {
			throw new KDBizException(
					ResManager.loadKDString("请至少选择一个值。", "FlexBatchInputPlugin_0", BOS_FORM_BUSINESS));
		}
		if (values.size() > MAX_ROW_COUNT) {
			throw new KDBizException(
					ResManager.loadKDString("单次批量录入不得超过%s条数据，请减少选项后再试。", "FlexBatchInputPlugin_6",
							BOS_FORM_BUSINESS, MAX_ROW_COUNT));
		}
		FlexEntityType flexEntityType = getFlexEntityType();

		//保存组合数据并取得主键
		List<Long> dataIds = batchSaveFlexData(flexEntityType, values);
		// 返回主键ID
		getView().returnDataToParent(dataIds);
		getView().close();
	}

	/**
	 * Builds one flex DynamicObject per combination map. Keys without a matching property are
	 * ignored. After the save call, ids are read from the same list, so the returned order follows
	 * the combination order.
	 */
	private List<Long> batchSaveFlexData(MainEntityType flexEntityType, List<Map<String, Object>> values) {
		List<FlexEntireData> flexEntireDataList = new ArrayList<FlexEntireData>(values.size());
		for (Map<String, Object> value : values) {
			DynamicObject flexObject = new DynamicObject(flexEntityType);
			DataEntityPropertyCollection properties = flexEntityType.getProperties();
			for (Map.Entry<String, Object> entry : value.entrySet()) {
				String originKey = entry.getKey();
				//获取到属性
				IDataEntityProperty property = properties.get(originKey);
				if (property == null) {
					continue;
				}
				Object dataValue = entry.getValue();
				if (property instanceof LongProp || property instanceof TextProp) {
					property.setValue(flexObject, dataValue);
				} else {
					//其他属性按对应的 _id 属性赋值，找不到属性则忽略
					String newKey = originKey;
					if (!newKey.contains("__id")) {
						newKey = originKey + "_id";
					}
					IDataEntityProperty newPproperty = properties.get(newKey);
					if (newPproperty != null) {
						newPproperty.setValue(flexObject, dataValue);
					}
				}
			}
			FlexEntireData flexEntireData = new FlexEntireData();
			flexEntireData.setFlexData(flexEntityType, flexObject);
			flexEntireDataList.add(flexEntireData);
		}
		FlexService.batchSaveFlexData(flexEntityType, flexEntireDataList);

		return flexEntireDataList.stream().map(FlexEntireData::getId).collect(Collectors.toList());
	}

	/**
	 * Searches every parameter item whose id ends with the flex field key and expands its bit flag
	 * into state names joined by commas; Boolean true counts as 1 ("new") and false as 0
	 * (nothing). Returns an empty string when no item or bit matches.
	 */
	private String getClientMetaValue(Map<Integer, String> map, String key, String id) {
		List<String> list = new ArrayList<>();
		for (Map<String, Object> item : this.flexPropertyMapList) {
			if (item.get("id").toString().endsWith(id)) {
				Object value = item.get(key);
				if (value == null)
					continue;
				// 转成int型
				if (value instanceof Boolean) {
					value = ((Boolean) value) ? 1 : 0;
				}
				for (Map.Entry<Integer, String> entry : map.entrySet()) {
					if ((((int) value & entry.getKey()) == entry.getKey())) {
						list.add(entry.getValue());
					}
				}
			}
		}

		return String.join(",", list);
	}

	/**
	 * Only the first item whose id ends with the key is used; its nested "item" map supplies the
	 * "mi" flag. Returns false when no item matches.
	 */
	private boolean getMustInput(String id) {
		for (Map<String, Object> item : this.flexPropertyMapList) {
			if (item.get("id").toString().endsWith(id)) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) item.get("item");
				return ((Boolean) (map.get("mi"))).booleanValue();
			}
		}
		return false;
	}

	@Override
	public void initialize() {
		FormShowParameter parameter = getView().getFormShowParameter();
		initParams(parameter);
		Label label = getControl("labelap");
		label.setText(String.format(
				ResManager.loadKDString("%s批量录入", "FlexBatchInputPlugin_8", BOS_FORM_BUSINESS, new Object[0]),
				flexEditDisplayName));

		Button btn = getControl("btnok");
		btn.addClickListener(this);
	}

	@Override
	public void click(EventObject evt) {
		String key = ((Control) evt.getSource()).getKey();
		if (key.equals("btnok")) {
			updateEntryData();
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		//根据传入的维度值初始化字段
		String value = flexEditValue;

		FlexEntityType flexEntityType = getFlexEntityType();

		if (StringUtils.isBlank(value)) {
			return;
		} else {
			//把字符串转成map
			Map<String, Object> flexFieldValues = (Map<String, Object>) SerializationUtils.fromJsonString(value,
					Map.class);
			for (FlexProperty property : flexEntityType.getFlexProperties()) {
				String flexField = property.getFlexField();
				//如果有该属性就设置值
				if (flexFieldValues.containsKey(flexField)) {
					if (property.getValueType().equals(SIMPLE_VALUE_TYPE)) {
						getView().getModel().setValue(property.getFlexField(), flexFieldValues.get(flexField));
						getView().updateView(property.getFlexField());
					} else {
						Object flexValue = flexFieldValues.get(flexField);
						String valueSource;
						if (property.getValueType().equals(ASSISTANT_VALUE_TYPE)) {
							// 辅助资料取明细实体
							valueSource = ASSISTANT_VALUE_SOURCE;
						} else {
							valueSource = property.getValueSource();
						}
						DynamicObjectType sourceType = EntityMetadataCache.getDataEntityType(valueSource);
						DynamicObjectCollection flexFieldData = new DynamicObjectCollection();
						Map<Object, DynamicObject> cacheValues = BusinessDataReader
								.loadFromCache(new Object[] { flexValue }, sourceType);
						// Only the first cache entry is used; a key that differs from the
						// requested value is just logged, and the object is still applied.
						if (cacheValues.size() > 0) {
							Map.Entry<Object, DynamicObject> entry = cacheValues.entrySet().iterator().next();
							Object key = entry.getKey();
							DynamicObject refObj = entry.getValue();
							if (!key.toString().equals(flexValue.toString())) {
								log.info(String.format("key not equal,type=%s,entryKey='%s',flexValue='%s'", sourceType.getName(), key,
										flexValue));
							}
							if (refObj != null) {
								flexFieldData.add(refObj);
								getView().getModel().setValue(property.getFlexField(), flexFieldData);
								getView().updateView(property.getFlexField());
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
		FormShowParameter parameter = (FormShowParameter) e.getSource();
		initParams(parameter);
		FlexPanelAp dynamicPanel = createDynamicPanel();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", FLEXDIM_PANNEL_KEY);
		map.put("items", dynamicPanel.createControl().get("items"));
		e.getItems().add(map);
	}

	/**
	 * Works on a clone so that registerProps adds the dynamic properties to the copy and not to
	 * the original entity type.
	 */
	public void getEntityType(GetEntityTypeEventArgs e) {
		MainEntityType mainEntityType = e.getOriginalEntityType();
		MainEntityType newEntityType;
		try {
			newEntityType = (MainEntityType) mainEntityType.clone();
		} catch (CloneNotSupportedException ex) {
			throw new RuntimeException(ex);
		}
		registerProps(newEntityType);
		e.setNewEntityType(newEntityType);
	}

	/**
	 * 为动态字段创建控件，基础资料类字段支持多选并按父页面的过滤条件过滤
	 */
	@Override
	public void onGetControl(OnGetControlArgs args) {
		super.onGetControl(args);
		String key = args.getKey();
		FlexEntityType flexEntityType = getFlexEntityType();
		for (FlexProperty property : flexEntityType.getFlexProperties()) {
			final String valueType = property.getValueType();
			final String propertyKey = property.getFlexField();
			if (key.equals(propertyKey)) {
				FieldEdit control;
				if (valueType.equals(SIMPLE_VALUE_TYPE)) {
					control = new TextEdit();
				} else {
					control = new MulBasedataEdit();
					((MulBasedataEdit) control).setF7MultipleSelect(true);

					ele_mulbasedataedit_select: {
						((MulBasedataEdit) control).addBeforeF7SelectListener(e -> {
							List<QFilter> qFilters = getFlexItemFilter(propertyKey);
							if (qFilters.size() > 0) {
								e.setCustomQFilters(qFilters);
							}

							if (valueType.equals(ASSISTANT_VALUE_TYPE)) {
								// 辅助资料弹窗标题使用分组名称
								FormShowParameter parameter = e.getFormShowParameter();
								// getAssistantType must parse as a long here.
								parameter.setCaption(getGroupName(property.getName().getLocaleValue(),
										Long.parseLong(property.getAssistantType())));
							}
						});

						((MulBasedataEdit) control).addAfterF7SelectListener(e -> {
							MulBasedataEdit sourceEdit = (MulBasedataEdit) e.getSource();
							sourceEdit.getView().updateView(propertyKey);
						});
					}
				}

				control.setKey(propertyKey);
				control.setEntryKey(propertyKey);
				control.setView(this.getView());
				args.setControl(control);
				break;
			}
		}
	}

	// 调用父页面的 getFlexItemFilter 动作取得维度的过滤条件
	private List<QFilter> getFlexItemFilter(final String controlKey) {
		try (EntityTraceSpan span = EntityTracer.create("FlexBatchInput", "getFlexItemFilter", EntityTraceHint.getHintDisLinkAPM())) {
			String actionKey = String.format("getFlexItemFilter_%s", controlKey);
			String requestParams = String.format(
					"[{\"key\":\"%s\",\"methodName\":\"getFlexItemFilter\",\"args\":[\"%s\",\"%s\"],\"postData\":[{},[]]}]",
					flexEditKey, controlKey, actionKey);
			String resultObject = (String) DispatchServiceHelper.invokeBOSService(
					StringUtils.isBlank(appId) ? "bos" : appId, "FormService", "batchInvokeAction",
					new Object[] { parentPageId, requestParams });
			// Request and result details are tagged on the trace only for real-time spans.
			if (span.isRealtime()) {
				span.addTag("controlKey", controlKey);
				span.addTag("requestParams", requestParams);
				span.addTag("actionResult", resultObject);
			}

			List<QFilter> qFilters = new ArrayList<>();
			try {
				List<Object> list = (List<Object>) JSONUtils.cast(resultObject, List.class);
				if (list != null && list.size() > 0) {
					for (Object obj : list) {
						LinkedHashMap map = (LinkedHashMap) obj;
						if (map.get("a").equals(actionKey)) {
							ArrayList filters = (ArrayList) map.get("p");
							List<String> value = (List<String>) JSONUtils.cast(filters.get(0).toString(), List.class);
							value.forEach(x -> qFilters.add(QFilter.fromSerializedString(x)));
							break;
						}
					}
				}
			} catch (Exception e) {
				log.error(String.format("getFlexItemFilter error,flexEditKey:%s,controlKey:%s,filterValue:%s", flexEditKey,
						controlKey, resultObject), e);
			}
			return qFilters;
		}
	}

	/**
	 * Falls back to the dimension name when the group is not found or has no name.
	 */
	private String getGroupName(String name, Long groupId) {
		//有分组时取分组名称，否则使用维度名称
		if (groupId != null) {
			DynamicObject groupObj = CoreBusinessDataServiceHelper.loadSingleFromCache(groupId, FORMID_ASSISTANTDATAGROUP,
					"id, name");
			if (groupObj != null) {
				ILocaleString localeName = groupObj.getLocaleString("name");
				name = localeName != null ? localeName.getLocaleValue() : name;
			}
		}

		return name;
	}
}
