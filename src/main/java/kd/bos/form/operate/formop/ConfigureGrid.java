/*
 * Backs the entry customization button: it builds the column tree of an entry grid from runtime
 * form metadata, merges it with the user's saved grid configuration and opens the ide_gridconfig
 * form with both. buildGridConfiguration walks the form controls recursively and keeps only
 * visible entry columns. buildGridConfigFlex swaps in a flex row with split children when the page
 * cache holds split columns. combineRuntimeMeta follows the user's saved order while the metadata
 * decides which columns exist, and it collects flex rows as it goes. When the dialog closes with
 * this action id, the returned data is handed to an EntryGrid.
 */
package kd.bos.form.operate.formop;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.FlexGridConfigRow;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.flex.FlexSplitColsCache;
import kd.bos.form.flex.FlexSplitColumn;
import kd.bos.form.gridconfig.GridConfigRenderUtils;
import kd.bos.form.operate.EntryGridOperate;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.EntryFieldContainerAp;
import kd.bos.metadata.form.control.EntryFieldGroupAp;
import kd.bos.metadata.form.control.OperationColumnAp;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.IFormController;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.userconfig.GridConfigDAO;

/**
 * 表单上【分录定制】按钮
 */
public class ConfigureGrid extends EntryGridOperate implements ICloseCallBack {

	/**
	 * Action id that ties the dialog's close callback back to this operation; closedCallBack
	 * ignores other ids.
	 */
	private static final String ACTION_SET_ENTRYFIELD = "configuregrid";
	private static final String CHILDREN = "children";
	private static final String FLEX_CHILDREN_LIST = "rep_flex_children_list";
	//网格配置 传 前端
	private static final String FLEX_GRID_CONFIG = "flexGridConfig";

	@Override
	protected OperationResult invokeOperation() {
		List<AbstractGrid> relatedGrid = getRelatedGrid();
		String entryId;
		// The first related grid's key wins over getEntryKey; with no related grid, the freeze and
		// init defaults below are skipped too.
		if (relatedGrid.size() > 0) {
			entryId = relatedGrid.get(0).getKey();
		} else {
			entryId = getEntryKey();
		}
		String formId = getEntityId();
		//获得最底层表单
		String paramFormId = getView().getFormShowParameter().getFormId();
		FormMetadata formMetadata = (FormMetadata) MetadataDao.readMeta(MetadataDao.getIdByNumber(paramFormId, MetaCategory.Form), MetaCategory.Form);
		//若不相等，则改变formid
		if (!StringUtils.equals(formMetadata.getEntityId(), formMetadata.getId())){
			formId = paramFormId;
		}
		GridConfigDAO gridConfigDAO = new GridConfigDAO();

		List<GridConfigurationRow> gridConfigByMeta = getFieldApInfo(formId, entryId);
		if (!CollectionUtils.isEmpty(relatedGrid)) {
			List<Map<String, String>> freezeList = relatedGrid.get(0).getFreezeList();
			// 设置默认固定列
			GridConfigRenderUtils.setListColumnFixed(gridConfigByMeta, freezeList);
			GridConfigRenderUtils.setInitField(gridConfigByMeta, relatedGrid.get(0).getInitField());
		}

		// Saved rows for this form and entry key; the merge below keeps their order and settings
		// but drops columns that are no longer in the metadata.
		List<GridConfigurationRow> gridConfigByDB = gridConfigDAO.getGridConfig(formId, entryId);
		List<GridConfigurationRow> flexGridConfig=new ArrayList<>();
		gridConfigByDB = combineRuntimeMeta(gridConfigByMeta, gridConfigByDB,flexGridConfig);

		CloseCallBack closeCallBack = new CloseCallBack(getClass().getName(), ACTION_SET_ENTRYFIELD);

		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("ide_gridconfig");
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setCloseCallBack(closeCallBack);
		parameter.setCustomParam("gridConfig", SerializationUtils.toJsonString(gridConfigByDB));
		parameter.setCustomParam("gridConfigKey", entryId);
		parameter.setCustomParam("entityNum", getEntityId());
		parameter.setCustomParam("sourceType", "entry");
		parameter.setCustomParam("resetGridConfig", SerializationUtils.toJsonString(gridConfigByMeta));
		if(!flexGridConfig.isEmpty()) {
			String flexGridConfigStr = SerializationUtils.toJsonString(flexGridConfig);
			parameter.setCustomParam(FLEX_GRID_CONFIG, flexGridConfigStr);
			// The flex config is also kept in the page cache, but only when at least one flex row
			// was found.
			getView().getPageCache().put(FLEX_GRID_CONFIG,flexGridConfigStr);
		}
		getView().showForm(parameter);
		return new OperationResult();
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		// Only this operation's action id, compared ignoring case, and a form controller source
		// are handled; other callbacks are ignored.
		if (ACTION_SET_ENTRYFIELD.equalsIgnoreCase(evt.getActionId()) && (evt.getSource() instanceof IFormController)) {
			EntryGrid entryGrid = new EntryGrid();
			entryGrid.closedCallBackHandle(evt.getView(), (Map) evt.getReturnData());
		}
	}

	/**
	 * 根据元数据计算出字段树和列表元数据信息
	 * @return
	 */
	private List<GridConfigurationRow> getFieldApInfo(String formId,String entryId) {
		Objects.requireNonNull(entryId);
		Objects.requireNonNull(formId);
		String id = MetadataDao.getIdByNumber(formId, MetaCategory.Form);
		FormMetadata formMeta = (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
		// 获取分录标识
		String entryApId = null;
		// Finds the first entry control with the given key; if none matches, entryApId stays null
		// and only controls with a null parent id are collected.
		for (ControlAp<?> ctlAp : formMeta.getItems()) {
			if (ctlAp instanceof EntryAp && Objects.equals(entryId, ctlAp.getKey())) {
				entryApId = ctlAp.getId();
				break;
			}
		}
		return buildGridConfiguration(formMeta.getItems(), entryApId);
	}

	/**
	 * 根据表单属性生成网格配置模型
	 * @param items
	 * @param entryApId
	 * @return
	 */
	private List<GridConfigurationRow> buildGridConfiguration(List<ControlAp<?>> items, String entryApId) {
		List<GridConfigurationRow> currentFields = new ArrayList<>(items.size());
		for (ControlAp<?> ctlAp : items) {
			// Only entry fields, field groups, field containers and operation columns become rows,
			// and only if their parent is the given entry or group.
			if (!(ctlAp instanceof EntryFieldAp) && !(ctlAp instanceof EntryFieldGroupAp)
					&& !(ctlAp instanceof EntryFieldContainerAp) && !(ctlAp instanceof OperationColumnAp)) {
				continue;
			}
			if (!Objects.equals(entryApId, ctlAp.getParentId())) {
				continue;
			}
			// 隐藏字段、忽略字段不参与定制 不显示
			if (ctlAp.isHidden() || ctlAp.isInvisible() || !ctlAp.getVisible().contains("init")) {
				continue;
			} else {
				// 当前状态下不可见的字段不参与定制
				int visibleValue = ctlAp.getVisibleValue();
				FormShowParameter formShowParameter = getView().getFormShowParameter();
				int statusVal = getView() instanceof BillView ? ((BillShowParameter) formShowParameter).getBillStatus().getValue()
						: formShowParameter.getStatus().getValue();
				// Each status value needs its own visibility bit: 0 needs 1, 1 needs 2, 2 needs 4,
				// 4 needs 16 and 5 needs 32, and other values are not filtered. With visibleValue
				// 5 a column shows at status 0 or 2 but is skipped at status 1.
				if ((statusVal == 0) && ((visibleValue & 1) != 1)) {
					continue;
				}
				if ((statusVal == 1) && ((visibleValue & 2) != 2)) {
					continue;
				}
				if ((statusVal == 2) && ((visibleValue & 4) != 4)) {
					continue;
				}
				if ((statusVal == 4) && ((visibleValue & 16) != 16)) {
					continue;
				}
				if ((statusVal == 5) && ((visibleValue & 32) != 32)) {
					continue;
				}
			}

			LocaleString name = ctlAp.getName();
			String textAlign = ctlAp.getTextAlign();
			String key = ctlAp.getKey();
			int width = 0;
			// 取第一个非空且非百分比的列宽
			if (ctlAp.getWidth() != null) {
				// Map order decides which width entry is used; "120px" gives 120, "256.00" gives
				// 256, "50%" and blanks are skipped, and width stays 0 if nothing qualifies.
				for (Map.Entry<String, String> entry : ctlAp.getWidth().entrySet()) {
					if (StringUtils.isNotBlank(entry.getValue()) && !entry.getValue().contains("%")) {
						// 列宽可能为浮点数，eg:"pc":"256.00"
						width = Integer.parseInt(entry.getValue().replace("px", "").split("\\.")[0]);
						break;
					}
				}
			}
			GridConfigurationRow bean = new GridConfigurationRow(name, width, textAlign, key);
			if (ctlAp instanceof EntryFieldGroupAp) {
				EntryFieldGroupAp fieldGroupAp = (EntryFieldGroupAp) ctlAp;
				// Groups recurse with their own id as the parent, so their children are filtered
				// the same way.
				bean.setChildren(buildGridConfiguration(fieldGroupAp.getItems(), ctlAp.getId()));
			}
			// flex
			bean=buildGridConfigFlex(ctlAp, bean);

			currentFields.add(bean);
		}
		return currentFields;
	}

	/**
	 * 构建 网格配置
	 * @param ctlAp
	 * @param bean
	 * @return
	 */
	private GridConfigurationRow buildGridConfigFlex(ControlAp<?> ctlAp, GridConfigurationRow bean) {
		//分录flex子项
		if (ctlAp instanceof EntryFieldAp && ((EntryFieldAp)ctlAp).isNeedSplit()){
			// Split columns are read from the page cache under the field key plus ".splitCols";
			// with nothing cached, the plain row is returned.
			String cacheKey=ctlAp.getKey()+".splitCols";
			String flexSplitCols = getView().getPageCache().get(cacheKey);
			if (StringUtils.isNotBlank(flexSplitCols)){
				FlexSplitColsCache flexSplitColsCache = SerializationUtils.fromJsonString(flexSplitCols, FlexSplitColsCache.class);
				//flex分录子项
				List<GridConfigurationRow> flexChildren = new ArrayList<>(8);
				for (FlexSplitColumn splitColumn : flexSplitColsCache.getAllSplitColumnSet()) {
					LocaleString columnName = splitColumn.getColumnName();
					String dataIndex = (String) splitColumn.getDataIndex();
					flexChildren.add(new GridConfigurationRow(columnName,0,"default",dataIndex));
				}
				if(!flexChildren.isEmpty()){
					FlexGridConfigRow row = new FlexGridConfigRow();
					// The flex row copies the plain row's settings and takes the split columns as
					// children; with no split columns, the plain row is kept.
					row.copy(bean);
					row.setDefaultSplit(((EntryFieldAp)ctlAp).isDefaultSplit());
					row.setChildren(flexChildren);
					return row;
				}
			}
		}
		return bean;
	}

	/**
	 * 结合元数据配置信息和用户现网配置信息相应级别进行合并
	 * @param metaGridConfig 元数据的列表配置树结构信息
	 * @param userGridConfig 用户配置记录的分录配置树结构信息
	 * @return 按照元数据最新的级别结构输出，元数据的配置数据参与合并后返回
	 */
	private List<GridConfigurationRow> combineRuntimeMeta(List<GridConfigurationRow> metaGridConfig,
			List<GridConfigurationRow> userGridConfig,List<GridConfigurationRow> flexGridConfig) {
		// 初始化配置
		if (CollectionUtils.isEmpty(metaGridConfig)) {
			// Empty metadata is returned as is, so user rows for a level with no metadata columns
			// are dropped.
			return metaGridConfig;
		}
		Map<String, GridConfigurationRow> colsMetaMap = metaGridConfig.stream()
				.collect(Collectors.toMap(GridConfigurationRow::getFieldKey, Function.identity(),
						(o1, o2) -> o1, LinkedHashMap::new));
		// 配置信息为空
		if (CollectionUtils.isEmpty(userGridConfig)) {
			colsMetaMap.values().forEach(row -> {
				// 收集网格配置
				visitFlexGridConfig(row,flexGridConfig);
			});
			return metaGridConfig;
		}
		List<GridConfigurationRow> newMeta = new ArrayList<>(metaGridConfig.size());
		Iterator<GridConfigurationRow> it = userGridConfig.iterator();
		// User rows come first in their saved order, e.g. metadata [a, b, c] and saved [c, x, a]
		// give [c, a, b]: x is dropped and b is appended.
		while (it.hasNext()) {
			GridConfigurationRow userConfig = it.next();
			String fieldKey = userConfig.getFieldKey();
			// 用户配置的字段已在表单中不存在或者在当前状态下已经隐藏了，不需要下面配置信息则不需要继续当前分支处理
			GridConfigurationRow colMeta = colsMetaMap.get(fieldKey);
			if(colMeta != null) {
				visitFlexGridConfig(colMeta,userConfig,flexGridConfig);
				// The saved row is kept with its own settings but takes the current metadata name,
				// and its children are merged the same way against the metadata children.
				userConfig.setFieldName(colMeta.getFieldName());
				newMeta.add(userConfig);
				List<GridConfigurationRow> children = colMeta.getChildren();
				userConfig.setChildren(combineRuntimeMeta(children, userConfig.getChildren(), flexGridConfig));
				// Removing the matched key stops a duplicate saved key from being added twice and
				// leaves only unmatched metadata rows for the tail.
				colsMetaMap.remove(fieldKey);
			}
		}
		colsMetaMap.values().forEach(row -> {
			visitFlexGridConfig(row,flexGridConfig);
			newMeta.add(row);
		});
		return newMeta;
	}

	/**
	 * 1.存放flex网格配置
	 * 2.赋值 flex默认分列 和 flex是否分列
	 * @param metaRow
	 */
	private void visitFlexGridConfig(GridConfigurationRow metaRow, List<GridConfigurationRow> flexGridConfig) {
		visitFlexGridConfig(metaRow,null,flexGridConfig);
	}

	private void visitFlexGridConfig(GridConfigurationRow metaRow,GridConfigurationRow userRow, List<GridConfigurationRow> flexGridConfig) {
		// Only flex rows are collected, and it is the metadata row that goes into the list; when a
		// saved row matched, its flex split setting is copied onto it first.
		if(metaRow instanceof FlexGridConfigRow){
			if(userRow!=null){
				metaRow.setFlexSplit(userRow.getFlexSplit());
			}
			flexGridConfig.add(metaRow);
		}
	}
}
