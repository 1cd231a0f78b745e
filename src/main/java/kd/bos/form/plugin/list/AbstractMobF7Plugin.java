package kd.bos.form.plugin.list;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.control.events.MobileSearchTextChangeListener;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 移动端F7插件基类：F7列表（billlistap）的选择状态。插件自身可作为点击、列表行点击和搜索框的监听者。
 */
public abstract class AbstractMobF7Plugin extends AbstractListPlugin implements MobileSearchTextChangeListener {

    private static final String BILL_LIST_AP = "billlistap";

    /**
     * The view of the F7 list whose selection this plug-in serves: its own view.
     */
    protected IFormView getInterView() {
        return this.getView();
    }

    /**
     * A list says whether it selects many rows; a page opened from it is told by its
     * "isMultiSelect" parameter.
     */
    protected boolean isMultiSelect() {
        // Reads this plug-in's own view, not getInterView, unlike the other checks.
        FormShowParameter parameter = this.getView().getFormShowParameter();
        if (parameter instanceof ListShowParameter) {
            return ((ListShowParameter) parameter).isMultiSelect();
        }
        Object multiSelect = parameter.getCustomParam("isMultiSelect");
        // A Boolean true, or the text "true" in any case, counts; a missing value or anything else
        // is false.
        return multiSelect != null && Boolean.parseBoolean(multiSelect.toString());
    }

    /**
     * Whether the field the F7 fills must have a value, as the F7 list was told.
     */
    protected boolean isMustInput() {
        FormShowParameter parameter = this.getInterView().getFormShowParameter();
        return parameter instanceof ListShowParameter && ((ListShowParameter) parameter).isMustInput();
    }

    protected boolean hasSelectedRows() {
        // Expects the view to hold a list control keyed billlistap.
        BillList billList = this.getInterView().getControl(BILL_LIST_AP);
        return !billList.getSelectedRows().isEmpty();
    }

    /**
     * The confirm button can be pressed while rows are selected, or always when the field may
     * stay empty.
     */
    protected void changeConfirmStatus(String key) {
        // Disabled only when the field must have a value and no row is selected.
        this.getInterView().setEnable(this.hasSelectedRows() || !this.isMustInput(), key);
    }

    /**
     * Does nothing here: the search text has no effect unless a subclass overrides this.
     */
    @Override
    public void mobileSearchTextChange(MobileSearchTextChangeEvent args) {
    }
}
