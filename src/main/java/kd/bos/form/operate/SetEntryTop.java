/*
 * Moves the selected rows of one entry to the start of its list. invokeOperation takes the
 * client-side selection and lets tree grids reorder it. It then asks isAllowSetEntryTop, which
 * shows a three-second tip and refuses in three cases: the selection is empty, the rows form an
 * unbroken run that already includes row 0, or the entry is filtered or sorted. Otherwise the data
 * model moves the rows to the top.
 */
package kd.bos.form.operate;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.TreeEntryProp;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.TreeSubEntryGrid;
import kd.sdk.annotation.SdkPublic;

/**
 * 单据体置顶，主要是对单据体行做置顶处理
 */
@SdkPublic
public class SetEntryTop {
	private static final String BOS_FORM_BUSINESS = "bos-form-business";
	/**
	 * 分录标识
	 */
	private String entryKey;
	/**
	 * 单据视图
	 */
	private IFormView view;

	/**
	 * 单据体置顶
	 * @param entryKey 分录标识
	 * @param view 单据视图
	 */
	public SetEntryTop(String entryKey, IFormView view) {
		this.entryKey = entryKey;
		this.view = view;
	}

	/**
	 * 执行单据体置顶操作
	 * @return null
	 */
	public OperationResult invokeOperation() {
		IClientViewProxy proxy = view.getService(IClientViewProxy.class);
		AbstractFormDataModel model = (AbstractFormDataModel) view.getService(IDataModel.class);
		// The indexes come from the selection held in the client view state.
		int[] rowIndexs = proxy.getEntryState(this.entryKey).getSelectedRows();
		Control entry = view.getControl(this.entryKey);
		//行重排序
		if (entry instanceof TreeEntryGrid) {
			DynamicObjectCollection entryEntity = model.getEntryEntity(this.entryKey);
			// The selection is reordered before validation, so the check and setEntryRowTop see
			// identical indexes.
			rowIndexs = ((TreeEntryGrid) entry).resetSelectRowIndexs(entryEntity, rowIndexs);
		}
		if (entry instanceof TreeSubEntryGrid) {
			DynamicObjectCollection entryEntity = model.getEntryEntity(this.entryKey);
			rowIndexs = ((TreeSubEntryGrid) entry).resetSelectRowIndexs(entryEntity, rowIndexs);
		}
		if (isAllowSetEntryTop(model, rowIndexs)) {
			if (entry instanceof CardEntry) {
				// This is reached only when the move is allowed, so a refused move keeps the card
				// selection.
				proxy.invokeControlMethod(this.entryKey, "clearSelRows", new Object[0]);
			}
			model.setEntryRowTop(this.entryKey, rowIndexs);
		}
		// The result is null in every case; success or refusal is visible only through
		// notifications.
		return null;
	}

	/**
	 * 判断指定行是否可以置顶
	 * @param model 模型
	 * @param rowIndexs 选中行索引
	 * @return 是否允许置顶
	 */
	private boolean isAllowSetEntryTop(AbstractFormDataModel model, int[] rowIndexs) {
		// 判断是否选择存在数据
		if (rowIndexs.length <= 0) {
			view.showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "SetEntryTop_2", BOS_FORM_BUSINESS, new Object[0]), 3000);
			return false;
		}
		int[] allRowIndexs = rowIndexs;
		Control entry = view.getControl(this.entryKey);
		//如果分录是树形分录，需要同步获取其下所有子节点
		if ((entry instanceof TreeEntryGrid) || (entry instanceof TreeSubEntryGrid)) {
			DynamicObjectCollection entryRows = model.getEntityEntity(this.entryKey);
			// Descendants of selected tree rows are included, so the top test considers every row
			// that will move.
			allRowIndexs = TreeEntryProp.getTreeEntrySubRowsByIndexs(entryRows, rowIndexs);
		}
		int minRow = Arrays.stream(allRowIndexs).min().getAsInt();
		// 所选行已包含第一行且连续时，不可置顶
		if (minRow <= 0 && isContinue(allRowIndexs)) {
			view.showTipNotification(ResManager.loadKDString("所选行已到达顶行，无法置顶。", "SetEntryTop_1", BOS_FORM_BUSINESS, new Object[0]), 3000);
			return false;
		}
		boolean isFilterAndSortModel = model.isFilterAndSortModel(this.entryKey);
		if (isFilterAndSortModel) {
			view.showTipNotification(ResManager.loadKDString("请取消分录排序、过滤后再进行置顶操作。", "SetEntryTop_3", BOS_FORM_BUSINESS, new Object[0]), 3000);
			return false;
		}
		return true;
	}

	/**
	 * 是否连续
	 * @param rowIndexs 行索引
	 * @return 相邻索引是否依次加一
	 */
	private boolean isContinue(int[] rowIndexs) {
		// Each entry must equal the previous entry plus one, in array order. An empty array or a
		// one-element array yields true.
		for (int i = 0; i < rowIndexs.length - 1; i++) {
			if (rowIndexs[i] + 1 != rowIndexs[(i + 1)]) {
				return false;
			}
		}
		return true;
	}
}
