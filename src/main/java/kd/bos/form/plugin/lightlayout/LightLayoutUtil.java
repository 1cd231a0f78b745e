package kd.bos.form.plugin.lightlayout;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;

class LightLayoutUtil {

	/**
	 * Linked maps keep insertion order, which fixes the order of the status names getMapValue
	 * emits.
	 */
	public static final Map<String, String> LOCK2STATUS = new LinkedHashMap<>();
	public static final Map<String, String> VISIBLE2STATUS = new LinkedHashMap<>();
	private static final String BOS_FORM_BUSINESS = "bos-form-business";
	private static final String FORM_ID = "formId";
	private static final String SHOW_FORM_LANG_PARAM = "formConfigShowLang";
	public static final Map<String, String> LISTVISIBLE2STATUS = new LinkedHashMap<>();

	static {
		LOCK2STATUS.put("new", "locknew_s");
		LOCK2STATUS.put("edit", "lockmodify_s");
		LOCK2STATUS.put("submit", "locksubmit_s");
		LOCK2STATUS.put("audit", "lockaudit_s");
		VISIBLE2STATUS.put("init", "viinit_s");
		VISIBLE2STATUS.put("new", "vinew_s");
		VISIBLE2STATUS.put("edit", "vimodify_s");
		VISIBLE2STATUS.put("view", "viview_s");
		VISIBLE2STATUS.put("submit", "visubmit_s");
		VISIBLE2STATUS.put("audit", "viaudit_s");

		LISTVISIBLE2STATUS.put("default", "listviinit_s");
		LISTVISIBLE2STATUS.put("lookup", "listvif7_s");
	}

	/**
	 * Joins the keys whose mapped boolean column is true, in the map's insertion order, with
	 * commas. For a row with only vinew_s and viaudit_s true, VISIBLE2STATUS gives "new,audit";
	 * none true gives "".
	 */
	public static String getMapValue(final DynamicObject row, final Map<String, String> fieldMap) {
		StringBuilder s = new StringBuilder();
		fieldMap.forEach((key, value) -> {
			if (row.getBoolean(value)) {
				s.append(key).append(",");
			}
		});

		if (s.length() > 0) {
			s.deleteCharAt(s.length() - 1);
		}

		return s.toString();
	}

	/**
	 * 获取名称用来代替default,或者 获取json字符串
	 */
	public static Map<String, Object> getDefValueFromMap(final Map<String, Object> data) {
		// An alias wins. Otherwise a map value is shown by the "name" inside its FuncParameter
		// JSON, else by FuncType; if FuncParameter does not parse, the raw string is shown. A map
		// without FuncParameter is shown as its JSON.
		Object value = data.get("alias");
		if (value == null) {
			value = data.get("value");
			if (value instanceof Map) {
				Map<?, ?> mapValue = (Map<?, ?>) value;
				if (mapValue.containsKey("FuncParameter")) {
					String funcParameter = (String) mapValue.get("FuncParameter");
					try {
						Map<?, ?> funcParameterMap = (Map<?, ?>) SerializationUtils.fromJsonString(funcParameter, Map.class);
						if (funcParameterMap.containsKey("name")) {
							value = funcParameterMap.get("name");
						} else {
							value = mapValue.get("FuncType");
						}
					} catch (Exception ignore) {
						value = funcParameter;
					}
				} else {
					value = SerializationUtils.toJsonString(value);
				}
			}

		}

		Map<String, Object> result = new HashMap<>(2);
		result.put("fielddefvalue",value);
		// The design entry is added only when the raw value is a map, so plain values produce just
		// fielddefvalue.
		if (data.get("value") instanceof Map) {
			result.put("fielddefvaluedesign",SerializationUtils.toJsonString(data.get("value")));
		}

		return result;
	}



	enum PREVIEW_TYPE {
		billpreview, listpreview, mobilepreview, mobilelistpreview
	}

	public static FormShowParameter preview(final String number, final PREVIEW_TYPE opkey) {
		FormShowParameter parameter;
		switch (opkey) {
			case billpreview: {
				Map<String, Object> para = new HashMap<>();
				para.put(FORM_ID, number);
				parameter = FormShowParameter.createFormShowParameter(para);
				parameter.getOpenStyle().setShowType(ShowType.Modal);
				parameter.setCustomParam(SHOW_FORM_LANG_PARAM, RequestContext.get().getLang());
				break;
			}
			case listpreview:
				parameter = new ListShowParameter();
				((ListShowParameter) parameter).setBillFormId(number);
				parameter.getOpenStyle().setShowType(ShowType.Modal);
				break;
			case mobilepreview:
				// The mobile bill form is addressed by the number with "_mob" appended; the mobile
				// list uses the number unchanged.
				parameter = createMobShowParam(number + "_mob", "MobileBillFormModel");
				break;
			case mobilelistpreview:
				parameter = createMobShowParam(number, "MobileListModel");
				break;
			default:
				return null;
		}
		parameter.setCaption(ResManager.loadKDString("预览", "LightLayoutUtil_0", BOS_FORM_BUSINESS));
		return parameter;
	}


	private static FormShowParameter createMobShowParam(final String formId, final String modelType) {
		Map<String, Object> para = new HashMap<>();
		String tempNumber = formId;
		// Every model type starting with "Mob" opens the shared bos_mobilepreview form; the real
		// number and model type travel as custom parameters.
		if (modelType.startsWith("Mob")) { // 抽象的表都用bos_mobilepreview这个超级编码的元数据，所以这种都要打开就修改了动参
			tempNumber = "bos_mobilepreview";
		}
		para.put(FORM_ID, tempNumber);
		FormShowParameter showParameter = FormShowParameter.createFormShowParameter(para);
		if (modelType.startsWith("Mob")) {
			// 列表预览的话，只能打开bos_mobilepreview;编码表单，能预览
			showParameter.setCustomParam("number", formId);
			showParameter.setCustomParam("modelType", modelType);
			showParameter.getOpenStyle().setShowType(ShowType.NewWindow);
			showParameter.setClientParam("preview", "true");
		} else {
			showParameter.getOpenStyle().setShowType(ShowType.NewWindow);
		}

		// 动态参数标识当前语言，后续根据多语控制显示
		showParameter.setCustomParam(SHOW_FORM_LANG_PARAM, RequestContext.get().getLang());
		return showParameter;
	}

}
