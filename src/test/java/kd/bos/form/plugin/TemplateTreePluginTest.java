/*
 * Tests the tree list that bos_templatetreelist shows for bos_basetreetpl records, in normal and
 * lookup mode. The tree is expected to hold only enabled nodes that the entity's basedata
 * controllers let through, with the new and delete buttons hidden. The iscontainnow and
 * isshowdisabled fields decide whether the list covers the focused node with its descendants or
 * the descendants alone, and whether disabled rows appear.
 */
package kd.bos.form.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.base.IBasedataController;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.form.field.events.BasedataControllerSourceEnum;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

class TemplateTreePluginTest extends HostTest {
    private static final String FORM = "bos_basetreetpl";

    /** A controller of the entity's core filters: the tree leaves out the numbers 09. */
    public static class No09Controller implements IBasedataController {
        @Override
        public void buildBaseDataCoreFilter(BaseDataCustomControllerEvent args) {
            // The filter is added only when the request comes from the tree; other sources get no
            // filter from this controller.
            if (args.getSourceEnum() == BasedataControllerSourceEnum.TREE) {
                args.addQFilter(new QFilter("number", "!=", "09"));
            }
        }
    }

    /**
     * The name equals the number, so tree node texts can be compared with numbers; longnumber
     * chains the parent's longnumber and the number with a dot.
     */
    private static DynamicObject node(String number, DynamicObject parent, String enable) {
        return seed(FORM, "number", number, "name", number, "parent", parent,
                "longnumber", parent == null ? number : parent.getString("longnumber") + "." + number, "enable", enable);
    }

    private static ListView openList(boolean lookUp) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_templatetreelist");
        parameter.setBillFormId(FORM);
        parameter.setLookUp(lookUp);
        return (ListView) open(parameter);
    }

    private static List<String> numbers(List<ListSelectedRow> rows) {
        return rows.stream().map(ListSelectedRow::getNumber).collect(Collectors.toList());
    }

    private static List<String> children(TreeNode node) {
        return node.getChildren() == null ? List.of() : node.getChildren().stream().map(TreeNode::getText).collect(Collectors.toList());
    }

    @Test
    void theTreeShowsOnlyEnabledNodesThatTheControllersLetThrough() {
        DynamicObject root = node("01", null, "1");
        node("0101", root, "1");
        node("0102", root, "0");
        node("09", null, "1");
        BasedataEntityType type = (BasedataEntityType) EntityMetadataCache.getDataEntityType(FORM);
        // The controller is registered by class name on the cached entity type, and the finally
        // block clears it so other tests using the same type are not filtered.
        type.setBasedataControllersProp(No09Controller.class.getName());
        try {
            ListView list = openList(false);
            TreeNode tree = list.getTreeListView().getTreeModel().getRoot();
            // 09 is removed by the controller and 0102 because it is disabled, so the root holds
            // 01 and 01 holds 0101 alone.
            assertEquals(List.of("01"), children(tree));
            assertEquals(List.of("0101"), children(tree.getTreeNode(String.valueOf(root.getPkValue()))));
            assertEquals(Boolean.FALSE, list.getVisibleState("btnnew"));
            assertEquals(Boolean.FALSE, list.getVisibleState("btndel"));
        } finally {
            type.setBasedataControllersProp(null);
        }
    }

    @Test
    void containNowListsTheNodeSubtreeWithOrWithoutTheNodeItself() {
        DynamicObject root = node("01", null, "1");
        DynamicObject child = node("0101", root, "1");
        node("010101", child, "0");
        node("02", null, "1");
        ListView list = openList(false);
        list.getSelectedRows().add(new ListSelectedRow(root.getPkValue()));
        list.getTreeListView().focusNode(String.valueOf(root.getPkValue()));
        // Focus on the root plus iscontainnow lists the root and its enabled descendant, since
        // 010101 is disabled and 02 lies outside; in this non-lookup list the selection is
        // cleared.
        list.getModel().setValue("iscontainnow", true);
        assertEquals(List.of("01", "0101"), numbers(list.getListRows()));
        assertTrue(list.getSelectedRows().isEmpty());
        // Showing disabled rows and turning iscontainnow off lists only the descendants, the
        // disabled 010101 included, without the focused node.
        list.getModel().setValue("isshowdisabled", true);
        list.getModel().setValue("iscontainnow", false);
        assertEquals(List.of("0101", "010101"), numbers(list.getListRows()));
    }

    @Test
    void aLookUpKeepsItsSelectionAndTheRootAddsNoGroupFilter() {
        node("01", null, "1");
        node("02", null, "0");
        ListView list = openList(true);
        list.getSelectedRows().add(new ListSelectedRow(1L));
        list.getModel().setValue("iscontainnow", true);
        // No node is focused, so the root adds no group filter and only the enabled 01 is listed,
        // while both records exist in storage.
        assertEquals(List.of("01"), numbers(list.getListRows()));
        // In lookup mode the selection survives the change and clearSelection is never called.
        assertEquals(1, list.getSelectedRows().size());
        assertTrue(list.recorded("clearSelection").isEmpty());
        assertEquals(2, ORM.select(FORM, null).size());
    }
}
