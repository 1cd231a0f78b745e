/*
 * Exercises the light-layout list page bos_lightlayoutlist. The page shows a tree of business
 * clouds and their apps beside a grid of forms and their light-layout state. apps() seeds portal
 * cloud and app records, raw t_meta_bizapp and t_meta_bizcloud rows, four forms and one saved
 * layout for demo_bill, so every test starts from the same grid. Tests drive the tree, both search
 * boxes, the toolbar and the operation columns. They read the grid through rows(), which joins
 * number, model type, creator and nomobile per row. Output sent to the client is checked through
 * recorded calls such as addNode, updateNode, focusNode and showForm.
 */
package kd.bos.form.plugin.lightlayout;

import static kd.bos.form.plugin.lightlayout.LightLayoutSaveServicePluginTest.layout;
import static kd.bos.form.plugin.lightlayout.LightLayoutSaveServicePluginTest.save;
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
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;

class LightLayoutListPluginTest extends HostTest {
    private static final String FORM = "bos_lightlayoutlist";
    /**
     * Primary key of the demo_bill layout saved in setup; the delete tests read its metadata by
     * this id and hang an extension on it.
     */
    private String layoutId;

    /**
     * Runs raw SQL against the metadata database route.
     */
    private static void row(String sql, Object... params) {
        DB.execute(DBRoute.meta, sql, params);
    }

    /**
     * Every app is inserted with deploy status '2' and visible '1'. A blank master id (a single
     * space) is given to A1 and A3; A2 gets master A1 and type '2', which the setup describes as
     * extending A1.
     */
    private static void app(String id, String cloud, String masterId, String type) {
        row("INSERT INTO t_meta_bizapp (fid, fmasterid, ftype, fbizcloudid, fdeploystatus, fvisible) VALUES (?, ?, ?, ?, '2', '1')", id, masterId, type, cloud);
    }

    /**
     * Writes a bill form in an app, without a mobile form. The entity is written only when id
     * equals entityId; F2 reuses F1's entity and is the row listed with model type Layout.
     */
    private static void form(String id, String number, String name, String entityId, String app) {
        Metas m = new Metas();
        Metas.meta(m.form, id, number, name);
        m.form.setEntityId(entityId);
        m.form.setBizappId(app);
        // Dropping the mobile form makes nomobile true for every form written here.
        m.root.setMobMeta(null);
        Metas.meta(m.entity, entityId, number, name);
        new MetadataWriter("BillFormModel").save(id.equals(entityId) ? new AbstractMetadata[] {m.form, m.entity} : new AbstractMetadata[] {m.form});
    }

    /** Cloud C1 (apps A1 总账, A3 报表; A2 extends A1), cloud C2 without apps; demo_bill (A1, with a mobile form and a light layout), its layout, other_bill (A2), third_bill (A3). */
    @BeforeEach
    void apps() {
        seed("bos_devportal_bizcloud", "id", "C1", "name", "财务云");
        seed("bos_devportal_bizcloud", "id", "C2", "name", "空云");
        seed("bos_devportal_bizapp", "id", "A1", "name", "总账", "bizcloud", "C1");
        seed("bos_devportal_bizapp", "id", "A3", "name", "报表", "bizcloud", "C1");
        // User 1 named admin is the creator shown for rows that have a layout.
        seed("bos_user", "id", 1L, "name", "admin");
        // Only C1 gets a metadata cloud row; C2 never appears in the tree.
        row("INSERT INTO t_meta_bizcloud (fid) VALUES (?)", "C1");
        app("A1", "C1", " ", "1");
        app("A2", "C1", "A1", "2");
        app("A3", "C1", " ", "1");
        // demo_bill (F1) is written into app A1 with its mobile form, so it is the one row with
        // nomobile false.
        new Metas().save();
        form("F2", "demo_layout", "演示布局", "F1", "A1");
        form("F3", "other_bill", "其他单", "F3", "A2");
        form("F4", "third_bill", "第三单", "F4", "A3");
        // The only saved layout targets demo_bill.
        DynamicObject layout = layout("demo_bill");
        save(layout);
        layoutId = String.valueOf(layout.getPkValue());
    }

    private static List<String> rows(FormView view) {
        return view.getModel().getEntryEntity("entryentity").stream()
                .map(r -> r.getString("number") + "|" + r.getString("modeltype") + "|" + r.getString("creator") + "|" + r.getBoolean("nomobile"))
                .collect(Collectors.toList());
    }

    /**
     * Renders each node id, followed by its children's renders in brackets when it has any, e.g.
     * cloud_C1[app_A1, app_A3].
     */
    private static List<String> ids(List<TreeNode> nodes) {
        List<String> ids = new ArrayList<>();
        for (TreeNode node : nodes) {
            // A node with null children adds its bare id.
            ids.add(node.getId() + (node.getChildren() == null ? "" : ids(node.getChildren()).toString()));
        }
        return ids;
    }

    /**
     * Id of the node sent with the latest focusNode call.
     */
    private static String focused(FormView view) {
        List<Object[]> calls = view.recorded("focusNode");
        return ((TreeNode) calls.get(calls.size() - 1)[1]).getId();
    }

    @Test
    void openingBuildsTheCloudTreeAndLoadsTheFirstCloudsForms() {
        FormView view = open(FORM);

        // The first addNode call carries the root node "全部".
        TreeNode root = (TreeNode) view.recorded("addNode").get(0)[1];
        assertEquals("全部", root.getText());
        // A2 gets no node of its own and C2 none at all.
        assertEquals(Arrays.asList("cloud_C1[app_A1, app_A3]"), ids(root.getChildren()));
        assertEquals("cloud_C1", root.getChildren().get(0).getChildren().get(0).getParentid());
        // On open the first cloud is focused and its forms loaded.
        assertEquals("cloud_C1", focused(view));
        // All four forms of C1 are listed in number order. Only demo_bill has a layout, so only it
        // shows creator admin; only it has a mobile form.
        assertEquals(Arrays.asList("demo_bill|BillFormModel|admin|false", "demo_layout|Layout|null|true", "other_bill|BillFormModel|null|true",
                "third_bill|BillFormModel|null|true"), rows(view));
        assertTrue(view.getModel().getEntryEntity("entryentity").get(0).getDate("createtime") != null);
    }

    @Test
    void clickingAnAppShowsTheFormsOfTheAppAndItsExtensionsOnce() {
        FormView view = open(FORM);
        TreeView tree = view.getControl("treeviewap");

        // A1 lists its own forms plus other_bill from its extension app A2.
        tree.treeNodeClick("cloud_C1", "app_A1");
        assertEquals(Arrays.asList("demo_bill|BillFormModel|admin|false", "demo_layout|Layout|null|true", "other_bill|BillFormModel|null|true"),
                rows(view));
        // Clicking the node already loaded must not reload the grid, so the updateView count stays
        // the same.
        int updates = view.recorded("updateView").size();
        tree.treeNodeClick("cloud_C1", "app_A1");
        assertEquals(updates, view.recorded("updateView").size());
        tree.treeNodeClick("cloud_C1", "app_A3");
        assertEquals(Arrays.asList("third_bill|BillFormModel|null|true"), rows(view));
    }

    @Test
    void searchFindsFormsByNumberOrNameInEveryAppAndThenRefreshFallsBackToTheRoot() {
        FormView view = open(FORM);
        Search search = view.getControl("search");

        // "其他" matches other_bill's name; "third" below matches third_bill's number, in another
        // app.
        search.search("其他");
        assertEquals(Arrays.asList("other_bill|BillFormModel|null|true"), rows(view));
        search.search("third");
        assertEquals(Arrays.asList("third_bill|BillFormModel|null|true"), rows(view));

        // Refresh after a search focuses the root, whose id is "", and leaves the grid empty.
        view.itemClick("tbar_main", "refresh");
        assertEquals("", focused(view));
        assertTrue(rows(view).isEmpty());
    }

    @Test
    void refreshRebuildsTheTreeAndReloadsTheCachedNode() {
        FormView view = open(FORM);
        ((TreeView) view.getControl("treeviewap")).treeNodeClick("cloud_C1", "app_A3");
        // A form added after opening must show after refresh.
        form("F5", "fourth_bill", "第四单", "F5", "A3");

        view.itemClick("tbar_main", "refresh");

        // Refresh refocuses the node cached from the last click and reloads its forms, now two.
        assertEquals("app_A3", focused(view));
        assertEquals(Arrays.asList("fourth_bill|BillFormModel|null|true", "third_bill|BillFormModel|null|true"), rows(view));
        // The rebuilt tree is sent with updateNode and keeps the same clouds and apps.
        assertEquals(Arrays.asList("cloud_C1[app_A1, app_A3]"), ids(((TreeNode) view.recorded("updateNode").get(0)[1]).getChildren()));
    }

    @Test
    void cloudSearchKeepsMatchingCloudsWholeAndOtherCloudsWithTheirMatchingApps() {
        FormView view = open(FORM);
        Search search = view.getControl("searchcloud");

        // "报表" matches only app A3, so C1 keeps just that app.
        search.search("报表");
        assertEquals(Arrays.asList("cloud_C1[app_A3]"), ids(((TreeNode) view.recorded("updateNode").get(0)[1]).getChildren()));
        // "财务" matches the cloud name, so C1 keeps all its apps.
        search.search("财务");
        assertEquals(Arrays.asList("cloud_C1[app_A1, app_A3]"), ids(((TreeNode) view.recorded("updateNode").get(1)[1]).getChildren()));
        // With no match the root is sent with no children.
        search.search("无此应用");
        assertTrue(((TreeNode) view.recorded("updateNode").get(2)[1]).getChildren().isEmpty());
    }

    /**
     * Builds items for the given operation keys and lets the grid's packageData set their
     * visibility for one row of a column. It returns the keys left visible.
     */
    private static List<String> visible(FormView view, String column, int row, String... keys) {
        List<OperationColItem> items = new ArrayList<>();
        for (String key : keys) {
            OperationColItem item = new OperationColItem();
            item.setOperationKey(key);
            items.add(item);
        }
        ((EntryGrid) view.getControl("entryentity")).packageData(view.getControl(column), row, items);
        return items.stream().filter(OperationColItem::isVisible).map(OperationColItem::getOperationKey).collect(Collectors.toList());
    }

    @Test
    void operationColumnsHideDeleteWithoutALayoutAndMobileButtonsWithoutAMobileForm() {
        FormView view = open(FORM);

        // Row 0 (demo_bill) has a layout, so delete is shown; row 1 (demo_layout) has none, so
        // only doext stays.
        assertEquals(Arrays.asList("doext", "dodel"), visible(view, "op", 0, "doext", "dodel"));
        assertEquals(Arrays.asList("doext"), visible(view, "op", 1, "doext", "dodel"));
        // The mobile preview is offered only on row 0, the only form with a mobile form.
        assertEquals(Arrays.asList("billpreview", "mobilepreview"), visible(view, "operationcolumnap", 0, "billpreview", "mobilepreview"));
        assertEquals(Arrays.asList("billpreview"), visible(view, "operationcolumnap", 1, "billpreview", "mobilepreview"));
    }

    @Test
    void deleteAfterConfirmRemovesTheLayoutAndClearsTheRow() {
        FormView view = open(FORM);
        view.getModel().setEntryCurrentRowIndex("entryentity", 0);

        // Delete asks first; answering Yes below performs it.
        view.invokeOperation("dodel");
        view.answerConfirm(MessageBoxResult.Yes);

        // The layout's metadata layer is gone.
        assertNull(MetadataDao.readMeta(layoutId, MetaCategory.Form));
        // The hideOperateItems call hides dodel in column op of row 0.
        assertEquals(Arrays.asList("entryentity", "op", 0, Arrays.asList("dodel")), Arrays.asList(view.recorded("hideOperateItems").get(0)));
        // Creator becomes an empty string, not "null", once the layout is gone.
        assertEquals("demo_bill|BillFormModel||false", rows(view).get(0));
        assertNull(view.getModel().getValue("createtime", 0));
    }

    @Test
    void aFailedDeleteShowsTheResultAndABlankRowOnlyATip() {
        FormView view = open(FORM);
        Metas ext = new Metas();
        // Extension X9 is saved with the layout layer as its parent, so deleting the layout now
        // fails.
        Metas.meta(ext.form, "X9", "isv_ext", "扩展");
        ext.form.setParentId(layoutId);
        ext.form.setMasterId("F1");
        new MetadataWriter("BillFormModel").save(new AbstractMetadata[] {ext.form});

        view.invokeOperation("dodel");
        view.answerConfirm(MessageBoxResult.Yes);
        // The failed result is shown and row 0 keeps its layout data.
        assertFalse(((kd.bos.entity.operate.result.OperationResult) view.lastShown("showOperationResult")).isSuccess());
        assertEquals("demo_bill|BillFormModel|admin|false", rows(view).get(0));

        // With a blank number the row counts as unselected. Delete then shows only a tip, and the
        // confirm count stays at the one from the first delete.
        view.getModel().setValue("number", "", 0);
        view.invokeOperation("dodel");
        assertEquals("请选择行。", view.lastShown("showTipNotification"));
        assertEquals(1, view.recorded("showConfirm").size());
    }

    @Test
    void previewsOpenTheFormItsListOrTheMobilePreview() {
        FormView view = open(FORM);

        // The bill preview opens demo_bill modally with caption 预览.
        view.itemClick("tbar_main", "billpreview");
        FormShowParameter bill = (FormShowParameter) view.lastShown("showForm");
        assertEquals(Arrays.asList("demo_bill", "Modal", "预览"), Arrays.asList(bill.getFormId(), bill.getOpenStyle().getShowType().name(), bill.getCaption()));
        view.itemClick("tbar_main", "listpreview");
        assertEquals("demo_bill", ((ListShowParameter) view.lastShown("showForm")).getBillFormId());
        // The mobile preview uses the mobile form's number and model type in a new window, with
        // preview flagged in the client params.
        view.invokeOperation("mobilepreview");
        FormShowParameter mob = (FormShowParameter) view.lastShown("showForm");
        assertEquals(Arrays.asList("bos_mobilepreview", "demo_bill_mob", "MobileBillFormModel", "NewWindow", "true"), Arrays.asList(mob.getFormId(),
                mob.getCustomParam("number"), mob.getCustomParam("modelType"), mob.getOpenStyle().getShowType().name(), mob.getClientParams().get("preview")));
        view.itemClick("tbar_main", "mobilelistpreview");
        assertEquals("demo_bill", ((FormShowParameter) view.lastShown("showForm")).getCustomParam("number"));
    }

    @Test
    void theEditorOpensOnTheRowsLayoutAndItsCloseRefreshesTheRow() {
        FormView view = open(FORM);
        // Row 0 has a layout, so the editor opens in EDIT status on that layout's primary key.
        view.getModel().setEntryCurrentRowIndex("entryentity", 0);
        view.invokeOperation("doext");
        BaseShowParameter existing = (BaseShowParameter) view.lastShown("showForm");
        assertEquals(Arrays.asList("bos_lightlayout", "demo_bill", Long.valueOf(layoutId), BillOperationStatus.EDIT, ShowType.Modal),
                Arrays.asList(existing.getFormId(), existing.getCustomParam("formid"), existing.getPkId(), existing.getBillStatus(),
                        existing.getOpenStyle().getShowType()));

        // Row 2 (other_bill) has no layout, so the editor opens with no pk and the form number
        // filled in.
        view.getModel().setEntryCurrentRowIndex("entryentity", 2);
        view.invokeOperation("doext");
        BaseShowParameter fresh = (BaseShowParameter) view.lastShown("showForm");
        assertNull(fresh.getPkId());
        FormView editor = (FormView) SessionManager.getCurrent().getView(fresh.getPageId());
        assertEquals("other_bill", editor.getModel().getValue("number"));
        assertTrue(editor.invokeOperation("save").isSuccess());
        // Closing the editor refreshes row 2 from the new layout: creator admin, a creation time,
        // and nomobile still true.
        editor.close();
        assertEquals("other_bill|BillFormModel|admin|true", rows(view).get(2));
        assertTrue(view.getModel().getValue("createtime", 2) != null);
    }
}
