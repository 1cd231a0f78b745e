/*
 * Checks the sync button on the bill type form, which copies PC field-control settings onto the
 * mobile field-control rows. It reuses openNew and column from BillTypeEdit_newTest and saves the
 * demo metadata with an audit lock on mobile item MC1. A first click with no mobile layout chosen
 * only shows a tip. A second click, after PC row 0 is edited and layout F1 is picked, fills the
 * mobile rows from the PC rows.
 */
package kd.bos.form.plugin.billtype;

import static kd.bos.form.plugin.billtype.BillTypeEdit_newTest.column;
import static kd.bos.form.plugin.billtype.BillTypeEdit_newTest.openNew;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.form.plugin.lightlayout.Metas;
import kd.bos.mvc.form.FormView;

class BillTypeControlEntryMobWidgetTest extends HostTest {
    @Test
    void syncCopiesThePcSettingsToTheMobileRowOfTheSameEntityField() {
        Metas metas = new Metas();
        // The audit lock must be set before save, since the final assertion depends on the saved
        // layout carrying it.
        metas.root.getMobMeta().getItem("MC1").setLock("audit");
        metas.save();
        seed("bos_formmeta", "id", "demo_bill", "number", "demo_bill");
        FormView view = openNew();
        view.click("syncpcsettingbutton");
        assertEquals("请选择一个移动端布局。", view.lastShown("showTipNotification"));

        view.getModel().setValue("mustinput_d", true, 0);
        view.getModel().setValue("defaultvalue_d", "x", 0);
        view.getModel().setValue("vview_d", false, 0);
        view.getModel().setValue("editenabled_d", true, 0);
        view.getModel().setValue("auditenabled_d", false, 0);
        // PC row 0 is edited before the mobile layout is picked, so the sync is what carries the
        // values across; the second mobile row keeps mustinput false because no other PC row
        // changed.
        view.getModel().setValue("mob_layoutsolution", "F1");
        view.click("syncpcsettingbutton");

        assertEquals(Arrays.asList("true", "false"), column(view, "mob_fieldcontrolentry_d", "mob_mustinput_d"));
        assertEquals("x", column(view, "mob_fieldcontrolentry_d", "mob_defaultvalue_d").get(0));
        assertEquals("false", column(view, "mob_fieldcontrolentry_d", "mob_vview_d").get(0));
        assertEquals("true", column(view, "mob_fieldcontrolentry_d", "mob_editenabled_d").get(0));
        // the mobile layout locks mob_a when audited, so that flag stays the layout's
        assertEquals("true", column(view, "mob_fieldcontrolentry_d", "mob_auditenabled_d").get(0));
    }
}
