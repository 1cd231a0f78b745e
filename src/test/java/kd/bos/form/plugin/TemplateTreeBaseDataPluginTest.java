/*
 * Exercises the bos_basetreetpl tree base data form on records seeded by node, which chains
 * longnumber values with dots and sets the level one deeper than the parent. Saving is expected to
 * derive longnumber, fullname and level from the chosen parent and to refuse a record as its own
 * parent. Deleting or disabling a node with descendants asks for confirmation first and then acts
 * on the whole subtree, while a leaf is deleted directly. stored lists every record as
 * number:enable to show what survived.
 */
package kd.bos.form.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.ORM;

class TemplateTreeBaseDataPluginTest extends HostTest {
    private static final String FORM = "bos_basetreetpl";

    /**
     * For example, number 03 under a parent with longnumber 01 and level 1 gets longnumber 01.03
     * and level 2; a root keeps its number as longnumber and gets level 1.
     */
    private static DynamicObject node(String number, String name, DynamicObject parent, String enable) {
        String longNumber = parent == null ? number : parent.getString("longnumber") + "." + number;
        return seed(FORM, "number", number, "name", new LocaleString(name), "parent", parent, "longnumber", longNumber,
                "level", parent == null ? 1 : parent.getInt("level") + 1, "enable", enable);
    }

    private static FormView openRecord(Object pk) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(FORM);
        parameter.setPkId(pk);
        return open(parameter);
    }

    private static List<String> stored() {
        return ORM.select(FORM, null).stream().map(o -> o.getString("number") + ":" + o.getString("enable")).collect(Collectors.toList());
    }

    @Test
    void saveDerivesLongNumberFullNameAndLevelFromTheParent() {
        DynamicObject root = node("01", "总部", null, "1");
        // The root's fullname is set by hand because the child's fullname is expected to be built
        // from it, here 总部 and 财务 joined by a dot.
        root.set("fullname", new LocaleString("总部"));
        ORM.save(root);
        FormView view = open(FORM);
        view.getModel().setValue("number", "03");
        view.getModel().setValue("name", "财务");
        view.getModel().setValue("parent", root.getPkValue());
        view.invokeOperation("save");
        DynamicObject saved = ORM.create().queryOne(FORM, view.getModel().getDataEntity().getPkValue());
        assertEquals("01.03", saved.getString("longnumber"));
        assertEquals("总部.财务", saved.getString("fullname"));
        assertEquals(2, saved.getInt("level"));
        assertEquals(List.of("01:1", "03:1"), stored());

        // cleared parent: the node becomes a root of level 1
        view.getModel().setValue("parent", null);
        view.invokeOperation("save");
        assertEquals(1, ORM.create().queryOne(FORM, saved.getPkValue()).getInt("level"));
    }

    @Test
    void saveRefusesTheRecordAsItsOwnParentAndFallsBackToTheNumberWithoutParent() {
        DynamicObject root = node("01", "总部", null, "1");
        FormView view = openRecord(root.getPkValue());
        // Choosing the record itself as parent makes save show an error notification, and the
        // stored number stays 01 although 09 was entered, so nothing was written.
        view.getModel().setValue("parent", root.getPkValue());
        view.getModel().setValue("number", "09");
        view.invokeOperation("save");
        assertEquals("不能选择本身作为上级!", view.lastShown("showErrorNotification"));
        assertEquals("01", ORM.create().queryOne(FORM, root.getPkValue()).getString("number"));

        FormView fresh = open(FORM);
        fresh.getModel().setValue("number", "05");
        fresh.getModel().setValue("name", "分部");
        // With no parent at all, submit falls back to the number as longnumber and the name as
        // fullname.
        fresh.invokeOperation("submit");
        DynamicObject saved = ORM.create().queryOne(FORM, fresh.getModel().getDataEntity().getPkValue());
        assertEquals("05", saved.getString("longnumber"));
        assertEquals("分部", saved.getString("fullname"));
    }

    @Test
    void deleteWithDescendantsAsksAndThenDeletesTheWholeSubtree() {
        DynamicObject root = node("01", "总部", null, "1");
        // The root's subtree is 01, then 01.01, then 01.01.02; the roots 02 and 010 lie outside
        // it, and 010 must survive although its longnumber begins with the root's 01.
        node("02", "子公司", node("01", "财务", root, "1"), "1");
        node("02", "分部", null, "1");
        node("010", "分厂", null, "1");
        FormView view = openRecord(root.getPkValue());
        view.itemClick("tbmain", "bar_delete");
        assertEquals("将删除本条数据及其下级基础资料，是否继续？", view.recorded("showConfirm").get(0)[1]);
        // Until the confirm is answered, no operation has run.
        assertTrue(view.recorded("invokeOperation").isEmpty());
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals(List.of("02:1", "010:1"), stored());
        assertEquals("删除成功。", view.lastShown("showMessage"));
    }

    @Test
    void disableWithDescendantsConvertsOnlyEnabledRowsOfTheSubtree() {
        DynamicObject root = node("01", "总部", null, "1");
        DynamicObject child = node("01", "财务", root, "1");
        // The grandchild 01.01.01 is already disabled.
        node("01", "出纳", child, "0");
        node("02", "分部", null, "1");
        FormView view = openRecord(root.getPkValue());
        view.itemClick("tbmain", "bar_disable");
        // Answering No leaves every record as it was.
        view.answerConfirm(MessageBoxResult.No);
        assertEquals(List.of("01:1", "01:1", "01:0", "02:1"), stored());
        view.itemClick("tbmain", "bar_disable");
        assertTrue(((String) view.recorded("showConfirm").get(1)[1]).contains("有下级，此次禁用将禁用基础资料及其所有下级基础资料"));
        view.answerConfirm(MessageBoxResult.Yes);
        // Yes disables the root and its enabled child, the already disabled grandchild keeps 0,
        // root 02 is untouched, and the whole change runs as one operation.
        assertEquals(List.of("01:0", "01:0", "01:0", "02:1"), stored());
        assertEquals(1, view.recorded("invokeOperation").size());
    }

    @Test
    void aLeafIsDeletedWithoutAConfirm() {
        DynamicObject root = node("01", "总部", null, "1");
        DynamicObject leaf = node("01", "财务", root, "1");
        FormView view = openRecord(leaf.getPkValue());
        view.itemClick("tbmain", "bar_delete");
        assertNull(view.lastShown("showConfirm"));
    }
}
