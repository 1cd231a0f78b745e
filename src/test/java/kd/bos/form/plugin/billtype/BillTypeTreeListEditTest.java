/*
 * These tests check the bill type tree list, a bos_templatetreelist over bos_billtype whose tree
 * lists clouds and their apps and loads each app's bill forms only when asked. Before each test,
 * apps() seeds the data and keeps every bill type's primary key in pks, in insert order. Each test
 * opens a fresh list with openList and drives it through tree clicks, toolbar item clicks or
 * operations. It then reads the tree back with ids, the listed bill type numbers with rows, and
 * the view calls the host recorded with recorded or lastShown. The checks cover disabled apps and
 * clouds, the apps an administrator may see, and the new, refresh, setdefault, printsetting, audit
 * and delete actions.
 */
package kd.bos.form.plugin.billtype;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeView;
import kd.bos.form.plugin.lightlayout.Metas;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.list.TreeListView;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.BillTypeDifferentialHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.smc.ManageServiceHelper;

class BillTypeTreeListEditTest extends HostTest {
    /**
     * Keys in seeding order, so index 0 is demo_bill_BT, 1 other_bill_BT, 2 buy_bill_BT, 3
     * ext_bill_BT and 4 demo_bill_BT2; tests pick rows by these indexes.
     */
    private final List<Object> pks = new ArrayList<>();

    /** Clouds C1 (apps A1 总账, A3 报表), C2 (app A4 采购, extended by A5) and C3 without apps; a bill form per app, each with one bill type (demo_bill two). */
    @BeforeEach
    void apps() {
        seed("bos_devportal_bizcloud", "id", "C1", "name", "财务云");
        seed("bos_devportal_bizcloud", "id", "C2", "name", "供应链云");
        seed("bos_devportal_bizcloud", "id", "C3", "name", "空云");
        seed("bos_devportal_bizapp", "id", "A1", "name", "总账", "bizcloud", "C1");
        seed("bos_devportal_bizapp", "id", "A3", "name", "报表", "bizcloud", "C1");
        seed("bos_devportal_bizapp", "id", "A4", "name", "采购", "bizcloud", "C2");
        // A5 names no cloud and points at A4 through masterid, so it never gets a tree node of its
        // own, but its bill types are listed while A4 is enabled.
        seed("bos_devportal_bizapp", "id", "A5", "name", "采购扩展", "masterid", "A4");
        String[][] forms = {{"demo_bill", "A1"}, {"other_bill", "A3"}, {"buy_bill", "A4"}, {"ext_bill", "A5"}};
        for (String[] f : forms) {
            // The form's name is its number plus "名", which is the text a bill node shows, e.g.
            // "demo_bill名".
            seed("bos_formmeta", "id", f[0], "number", f[0], "name", new LocaleString(f[0] + "名"), "bizappid_id", f[1], "modeltype", "BillFormModel",
                    "billtype", true);
            // Each form gets one bill type numbered form number plus "_BT", e.g. other_bill_BT for
            // other_bill.
            pks.add(seed("bos_billtype", "number", f[0] + "_BT", "billformid_id", f[0]).getPkValue());
        }
        // Added after the loop, so demo_bill's second type sits at index 4 of pks.
        pks.add(seed("bos_billtype", "number", "demo_bill_BT2", "billformid_id", "demo_bill").getPkValue());
    }

    /**
     * Cast to ListView because tests use both its tree (getTreeListView) and its rows; each call
     * opens a new page, which is how tests see the tree rebuilt after disabling apps.
     */
    static ListView openList() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_templatetreelist");
        parameter.setBillFormId("bos_billtype");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        return (ListView) open(parameter);
    }

    /**
     * Flattens a tree into strings for comparison: a leaf, with null or empty children, gives its
     * bare id, and a node with children gives its id followed by List.toString of its children's
     * strings. For example, cloud C1 with apps A1 and A3 gives "cloud_C1[app_A1, app_A3]". Apps
     * whose bills were not loaded stay bare.
     */
    static List<String> ids(List<TreeNode> nodes) {
        List<String> ids = new ArrayList<>();
        for (TreeNode node : nodes) {
            ids.add(node.getId() + (node.getChildren() == null || node.getChildren().isEmpty() ? "" : ids(node.getChildren()).toString()));
        }
        return ids;
    }

    /**
     * Sorted so assertions do not depend on the order the list returns rows in.
     */
    static List<String> rows(ListView view) {
        return view.getListRows().stream().map(ListSelectedRow::getNumber).sorted().collect(Collectors.toList());
    }

    static void click(ListView view, String nodeId) {
        view.getTreeListView().treeNodeClick(nodeId);
    }

    @Test
    void theTreeHoldsTheEnabledCloudsAndAppsAndAppsLoadTheirBillsLazily() {
        ListView view = openList();
        TreeNode root = view.getTreeListView().getTreeModel().getRoot();
        // The root node has id "-1"; the later refresh test expects focus to fall back to it.
        assertEquals("-1:全部", root.getId() + ":" + root.getText());
        // C3 has no apps, so it has no node; A5 also has no node.
        assertEquals(Arrays.asList("cloud_C1[app_A1, app_A3]", "cloud_C2[app_A4]"), ids(root.getChildren()));
        // With no node clicked, the new button is hidden and edit and delete are disabled.
        assertEquals(Arrays.asList(Boolean.FALSE, Boolean.FALSE, Boolean.FALSE), Arrays.asList(view.getVisibleState("btnnew"),
                view.getEnableState("btnedit"), view.getEnableState("btndel")));
        // Loads the app's children on demand: one node per bill form, with the form id as node id,
        // the form name as text and the app node as parent.
        List<TreeNode> bills = view.getTreeListView().refreshNode("app_A1");
        assertEquals(Arrays.asList("demo_bill:demo_bill名:app_A1"), bills.stream().map(n -> n.getId() + ":" + n.getText() + ":" + n.getParentid())
                .collect(Collectors.toList()));

        // Disabling one app and a whole cloud removes both from a newly opened list.
        ManageServiceHelper.disableApp("A3");
        ManageServiceHelper.disableCloud("C2");
        assertEquals(Arrays.asList("cloud_C1[app_A1]"), ids(openList().getTreeListView().getTreeModel().getRoot().getChildren()));
        // Once the last enabled app of C1 is off, the cloud node goes too, leaving the root with
        // no children.
        ManageServiceHelper.disableApp("A1");
        assertTrue(openList().getTreeListView().getTreeModel().getRoot().getChildren().isEmpty());
    }

    @Test
    void anAppAdministratorSeesOnlyHisApps() {
        // User 1 administers A1 and the extension A5 only.
        PermissionServiceHelper.setAdminApps(1L, new ArrayList<>(Arrays.asList("A1", "A5")));
        ListView view = openList();
        // The tree holds only A1; administering A5 does not add A5's master A4 or its cloud C2.
        assertEquals(Arrays.asList("cloud_C1[app_A1]"), ids(view.getTreeListView().getTreeModel().getRoot().getChildren()));
        // The rows still include A5's ext_bill_BT alongside A1's two types.
        assertEquals(Arrays.asList("demo_bill_BT", "demo_bill_BT2", "ext_bill_BT"), rows(view));

        // Disabling master app A4 also drops ext_bill_BT of its extension A5.
        ManageServiceHelper.disableApp("A4");
        assertEquals(Arrays.asList("demo_bill_BT", "demo_bill_BT2"), rows(openList()));
        // An empty administered list yields no rows at all.
        PermissionServiceHelper.setAdminApps(1L, new ArrayList<>());
        assertTrue(rows(openList()).isEmpty());
    }

    @Test
    void theListShowsTheBillTypesOfTheClickedNodeWithoutDisabledApps() {
        // A4 is disabled before the list opens, so buy_bill_BT and, through A5's master,
        // ext_bill_BT are never listed.
        ManageServiceHelper.disableApp("A4");
        ListView view = openList();
        assertEquals(Arrays.asList("demo_bill_BT", "demo_bill_BT2", "other_bill_BT"), rows(view));

        // C1 is the only cloud left with enabled apps, so its rows equal the unfiltered list.
        click(view, "cloud_C1");
        assertEquals(Arrays.asList("demo_bill_BT", "demo_bill_BT2", "other_bill_BT"), rows(view));
        // Clicking an app both filters the rows and adds its bill nodes to the tree.
        click(view, "app_A3");
        assertEquals(Arrays.asList("other_bill_BT"), rows(view));
        // The second argument of the first recorded addNodes call is the node list handed to the
        // tree: here only other_bill.
        assertEquals(Arrays.asList("other_bill"), ids(((List<TreeNode>) view.recorded("addNodes").get(0)[1])));
        // A bill node filters to that form's types, both demo_bill types here.
        click(view, "demo_bill");
        assertEquals(Arrays.asList("demo_bill_BT", "demo_bill_BT2"), rows(view));
    }

    @Test
    void aNewBillTypeOfABillNodeGetsItsBillForm() {
        new Metas().save();
        ListView view = openList();
        click(view, "app_A1");
        // With an app node focused, new opens a form with no billformid custom parameter.
        view.invokeOperation("new");
        assertNull(((FormShowParameter) view.lastShown("showForm")).getCustomParam("billformid"));

        // With a bill node focused, new opens a bos_billtype bill, and the test expects its number
        // field to read "demo_bill_BT".
        click(view, "demo_bill");
        view.invokeOperation("new");
        BillShowParameter bill = (BillShowParameter) view.lastShown("showForm");
        assertEquals("bos_billtype", bill.getFormId());
        // The opened page is looked up by its page id in the current session to read its model.
        assertEquals("demo_bill_BT", kd.bos.mvc.SessionManager.getCurrent().getView(bill.getPageId()).getModel().getValue("number"));
    }

    @Test
    void refreshRebuildsTheTreeAndFocusesTheNodeAgain() {
        // The two-argument click names the parent node and the node, focusing app_A3 under
        // cloud_C1.
        ListView view = openList();
        ((TreeView) view.getControl("treeview")).treeNodeClick("cloud_C1", "app_A3");
        // A1 is disabled after the list opened, so only a rebuild drops it from the tree.
        ManageServiceHelper.disableApp("A1");

        assertNull(view.invokeOperation("refresh"));

        // Refresh re-adds the whole tree; the second argument of the first addNode call is the new
        // root.
        TreeNode root = (TreeNode) view.recorded("addNode").get(0)[1];
        assertEquals(Arrays.asList("cloud_C1[app_A3]", "cloud_C2[app_A4]"), ids(root.getChildren()));
        // Focus returns to the node clicked before the refresh, since app_A3 is still present.
        assertEquals("app_A3", ((TreeNode) view.recorded("focusNode").get(0)[1]).getId());
        // That node is also refreshed, with arguments app_A3 and true.
        assertEquals(Arrays.asList("app_A3", true), Arrays.asList(view.recorded("refreshTreeNode").get(0)));

        ((TreeView) view.getControl("treeview")).treeNodeClick("-1", "cloud_C3");
        // cloud_C3 has no apps and so no node, so after this refresh the second recorded focus
        // falls back to the root "-1".
        view.invokeOperation("refresh");
        assertEquals("-1", ((TreeNode) view.recorded("focusNode").get(1)[1]).getId());
    }

    @Test
    void setDefaultMakesTheSelectedBillTypeTheDefaultOfItsForm() {
        ListView view = openList();
        // Two rows selected: demo_bill_BT and demo_bill_BT2.
        view.getSelectedRows().add(new ListSelectedRow(pks.get(0)));
        view.getSelectedRows().add(new ListSelectedRow(pks.get(4)));
        view.itemClick("toolbarap", "setdefault");
        // More than one selected row stops setdefault with this tip and changes nothing.
        assertEquals("一次只能选择一条数据。", view.lastShown("showTipNotification"));

        // Leaves only demo_bill_BT2 (pks index 4) selected.
        view.getSelectedRows().remove(0);
        // Refresh calls are counted before the action so exactly one new list refresh can be
        // checked.
        int refreshes = view.recorded("refresh").size();
        view.itemClick("toolbarap", "setdefault");
        // The selected type becomes the default, and the other type of the same form,
        // demo_bill_BT, is not default.
        assertTrue(ORM.create().queryOne("bos_billtype", pks.get(4)).getBoolean("isdefault"));
        assertFalse(ORM.create().queryOne("bos_billtype", pks.get(0)).getBoolean("isdefault"));
        assertEquals(refreshes + 1, view.recorded("refresh").size());

        view.getSelectedRows().clear();
        // A key with no stored row, run through the operation rather than the toolbar.
        view.getSelectedRows().add(new ListSelectedRow(-1L));
        view.invokeOperation("setdefault");
        view.getSelectedRows().clear();
        view.getSelectedRows().add(new ListSelectedRow(pks.get(0)));
        view.itemClick("toolbarap", "setdefault");
        // The test expects demo_bill_BT to remain non-default after these two steps.
        assertFalse(ORM.create().queryOne("bos_billtype", pks.get(0)).getBoolean("isdefault"));
    }

    @Test
    void printSettingOpensForTheBillFormOfTheFirstSelectedRow() {
        ListView view = openList();
        view.itemClick("toolbarap", "printsetting");
        // With no row selected, printsetting shows this tip instead of opening a form.
        assertEquals("请选择要执行的数据", view.lastShown("showTipNotification"));

        // pks index 1 is other_bill_BT, so the print setting opens for form other_bill.
        view.getSelectedRows().add(new ListSelectedRow(pks.get(1)));
        view.itemClick("toolbarap", "printsetting");
        FormShowParameter print = (FormShowParameter) view.lastShown("showForm");
        // The print setting opens modally, with the form id and the flag "true" as string custom
        // parameters.
        assertEquals(Arrays.asList("bos_printsetting", ShowType.Modal, "other_bill", "true"), Arrays.asList(print.getFormId(),
                print.getOpenStyle().getShowType(), print.getCustomParam("formid"), print.getCustomParam("isFromBilltypeListPage")));
    }

    @Test
    void auditKeepsTheStoredDifferencesAndDeleteDropsThem() {
        // Gives the first bill type one field control row with key "a" and saves it, so it has
        // stored differences to keep or drop.
        DynamicObject billType = ORM.create().queryOne("bos_billtype", pks.get(0));
        billType.getDynamicObjectCollection("fieldcontrolentry").addNew().set("fieldkey", "a");
        ORM.save(billType);
        ListView view = openList();
        view.getSelectedRows().add(new ListSelectedRow(pks.get(0)));
        // a selected row that no longer exists fails alone
        view.getSelectedRows().add(new ListSelectedRow(-1L));

        // Audit keeps the stored differences; the first stored entry still has field key "a".
        view.invokeOperation("audit");
        assertEquals("a", BillTypeDifferentialHelper.getStoredDifferentialControlInfos((Long) pks.get(0)).get(0).getFieldKey());
        // Delete drops both the stored differences and the bill type row itself.
        view.invokeOperation("delete");
        assertNull(BillTypeDifferentialHelper.getStoredDifferentialControlInfos((Long) pks.get(0)));
        assertNull(ORM.create().queryOne("bos_billtype", pks.get(0)));
    }
}
