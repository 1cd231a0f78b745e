/*
 * Drives the list column settings form through a test host: each test opens it with one user
 * column list and one factory list, acts on its tree grid the way a user would, and reads the grid
 * back as short strings. Flex columns carry their dimension columns as child rows, so most checks
 * look at how freezing, hiding, moving and the limit on shown dimensions treat a flex column and
 * its children as one block. The last test goes through the list settings form that holds this
 * one, whose OK gathers the edited grid into the saved columns of a scheme.
 */
package kd.bos.form.plugin.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.HostTest;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.SingleOrgContextHelper;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.product.ProductSettingService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

class ListColumnsSettingPluginTest extends HostTest {
    /**
     * Trailing arguments are key then value pairs put after the defaults, which is how a flex or
     * dimension column swaps its class; an odd count fails with an index error on the last key.
     */
    static Map<String, Object> column(String key, String caption, int visible, boolean fixed, boolean header, Object... more) {
        // Map.of gives an immutable map, so it is copied into a HashMap before the extra pairs go
        // in.
        Map<String, Object> c = new HashMap<>(Map.of("listFieldKey", key, "caption", caption, "width", "100", "textAlign", "left",
                "visible", visible, "fixed", fixed, "class", "kd.bos.list.ListColumn", "isHeaderField", header));
        for (int i = 0; i < more.length; i += 2) {
            c.put((String) more[i], more[i + 1]);
        }
        return c;
    }

    /**
     * All three dimensions get the same visible value: 3 makes each a candidate for showing, 0
     * hides them all.
     */
    static List<Map<String, Object>> dims(int visible) {
        return List.of(column("auxpty.color", "颜色", visible, false, false, "class", "kd.bos.list.ListFlexDimension"),
                column("auxpty.size", "尺码", visible, false, false, "class", "kd.bos.list.ListFlexDimension"),
                column("auxpty.weight", "重量", visible, false, false, "class", "kd.bos.list.ListFlexDimension"));
    }

    /**
     * Amount has visible 1 while the others have 3, and the flex column is split with three
     * dimensions, one more than the limit of two that factory() sets.
     */
    static List<Map<String, Object>> columns() {
        return List.of(column("billno", "单号", 3, false, true),
                column("amount", "金额", 1, false, false),
                column("org", "组织", 3, false, true),
                column("auxpty", "辅助属性", 3, false, false, "class", "kd.bos.list.FlexListColumn", "flexset", "1", "items", dims(3)));
    }

    /**
     * The factory list drops amount and org, freezes billno and hides every dimension.
     */
    static List<Map<String, Object>> factory() {
        return List.of(column("billno", "单号", 3, true, true),
                column("auxpty", "辅助属性", 3, false, false, "class", "kd.bos.list.FlexListColumn", "flexMaxShow", 2, "items", dims(0)));
    }

    /**
     * Extra pairs are set after the defaults, so they can override one or add a flag such as
     * isLookup.
     */
    static FormView openColumns(Object... params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("ide_listcolumnssetting");
        parameter.setCustomParam("entityId", "tst_colbill");
        parameter.setCustomParam("listColumns", columns());
        parameter.setCustomParam("factorySetColumns", factory());
        parameter.setCustomParam("ListFieldsControlKey", "billlistap");
        parameter.setCustomParam("isList", true);
        for (int i = 0; i < params.length; i += 2) {
            parameter.setCustomParam((String) params[i], params[i + 1]);
        }
        return open(parameter);
    }

    /** The grid's rows: the field key, "-" when hidden, "*" when frozen. */
    static List<String> rows(FormView view) {
        // Rows are read in model order, so dimension rows follow their flex column; fvisible is
        // true for a hidden column, e.g. "auxpty.weight-".
        return view.getModel().getEntryEntity("entryentity").stream()
                .map(r -> r.getString("ffieldkey") + (r.getBoolean("fvisible") ? "-" : "") + (r.getBoolean("ffixed") ? "*" : "")).toList();
    }

    /** A user focuses a row and changes one of its cells. */
    static void edit(FormView view, int row, String field, Object value) {
        ((TreeEntryGrid) view.getControl("entryentity")).selectRows(row);
        view.getModel().setValue(field, value, row);
    }

    /**
     * Every toolbar action in these tests, reset and the move buttons included, goes through the
     * advcontoolbarap toolbar.
     */
    static void toolbar(FormView view, String item) {
        view.itemClick("advcontoolbarap", item);
    }

    @Test
    void theGridListsTheColumnsTheUserMaySee() {
        // Both settings are made before opening because the grid is filled on open; together they
        // keep org and amount out of the rows.
        SingleOrgContextHelper.setSingleOrg(true);
        ServiceFactory.getService(ProductSettingService.class).getFormDisVisitField("tst_colbill").add("amount");
        FormView view = openColumns();
        assertEquals(List.of("billno", "auxpty", "auxpty.color", "auxpty.size", "auxpty.weight-"), rows(view));
        // past the flex column's limit of shown dimensions the rest is hidden, with a tip
        assertEquals("辅助属性最多拆分显示2列。", view.lastShown("showTipNotification"));
        // Row 1 is the flex column and row 2 its first dimension, whose pid holds the flex row's
        // key.
        List<DynamicObject> grid = view.getModel().getEntryEntity("entryentity");
        assertEquals(grid.get(1).getPkValue(), grid.get(2).get("pid"));
        // billno is a header field, so its entity name is the header caption.
        assertEquals("表头", grid.get(0).getString("fentityname"));
        // The flex column's split flag is cached under "flexset_" plus its key.
        assertEquals("1", view.getPageCache().get("flexset_auxpty"));
        assertEquals(Boolean.FALSE, view.getVisibleState("schemetips"));
        assertNull(view.getVisibleState("btonlyshowheader"));
        // Filling the grid on open does not count as a change to the model.
        assertFalse(view.getModel().getDataChanged());
    }

    @Test
    void aLookupListShowsAColumnByItsSecondBit() {
        // A lookup list tests the second bit: billno's 3 has it and stays shown, amount's 1 lacks
        // it and is hidden.
        assertEquals(List.of("billno", "amount-"), rows(openColumns("isLookup", true)).subList(0, 2));
    }

    @Test
    void theToolbarOffersWhatChangesTheGrid() {
        FormView view = openColumns();
        // No column starts frozen, so unfreeze-all is hidden while freeze-all and show-all are
        // offered.
        assertEquals(Boolean.FALSE, view.getVisibleState("btnallactive"));
        assertEquals(Boolean.TRUE, view.getVisibleState("btnallfiexd"));
        assertEquals(Boolean.TRUE, view.getVisibleState("btnallshow"));

        toolbar(view, "btnallhide");
        assertTrue(rows(view).stream().allMatch(r -> r.endsWith("-")));
        toolbar(view, "btnallshow");
        // Show-all shows everything but the third dimension, still held back by the limit of two.
        assertEquals(List.of("billno", "amount", "org", "auxpty", "auxpty.color", "auxpty.size", "auxpty.weight-"), rows(view));
        assertEquals(Boolean.TRUE, view.getVisibleState("btnallhide"));
        toolbar(view, "btnallfiexd");
        assertTrue(rows(view).stream().allMatch(r -> r.endsWith("*")));
        assertEquals(Boolean.TRUE, view.getVisibleState("btnallactive"));
        toolbar(view, "btnallactive");
        assertTrue(rows(view).stream().noneMatch(r -> r.endsWith("*")));

        toolbar(view, "btonlyshowheader");
        // Only the header columns billno and org stay shown; amount and the flex column are hidden
        // and the dimension rows keep their state.
        assertEquals(List.of("billno", "amount-", "org", "auxpty-", "auxpty.color", "auxpty.size", "auxpty.weight-"), rows(view));
    }

    @Test
    void resetTakesTheFactoryColumns() {
        FormView view = openColumns();
        toolbar(view, "reset");
        // Reset rebuilds the grid from factory(): amount and org are gone, billno is frozen, and
        // the dimensions are hidden because their visible is 0.
        assertEquals(List.of("billno*", "auxpty", "auxpty.color-", "auxpty.size-", "auxpty.weight-"), rows(view));
    }

    @Test
    void frozenColumnsStayALeadingBlock() {
        FormView view = openColumns();
        // Freezing org at row 2 freezes every row above it, so frozen rows stay one block from the
        // top.
        edit(view, 2, "ffixed", true);
        assertEquals(List.of("billno*", "amount*", "org*", "auxpty"), rows(view).subList(0, 4));
        // a flex column freezes with its dimensions
        edit(view, 3, "ffixed", true);
        assertTrue(rows(view).stream().allMatch(r -> r.endsWith("*")));
        // Unfreezing amount at row 1 unfreezes it and every row below while billno stays frozen.
        edit(view, 1, "ffixed", false);
        assertEquals(List.of("billno*", "amount", "org", "auxpty", "auxpty.color", "auxpty.size", "auxpty.weight-"), rows(view));

        // a width change keeps a frozen column frozen while another is hidden
        edit(view, 0, "fwidth", "120");
        assertEquals("billno*", rows(view).get(0));
        // hiding a column unfreezes it
        edit(view, 0, "fvisible", true);
        assertEquals("billno-", rows(view).get(0));
    }

    @Test
    void aDimensionPastTheLimitCannotBeShown() {
        FormView view = openColumns();
        // fvisible false asks to show the third dimension; with two already shown it is put back
        // to hidden and the tip shows again.
        edit(view, 6, "fvisible", false);
        assertEquals("auxpty.weight-", rows(view).get(6));
        assertEquals("辅助属性最多拆分显示2列。", view.lastShown("showTipNotification"));
    }

    @Test
    void movedRowsKeepTheFrozenBlock() {
        FormView view = openColumns();
        edit(view, 0, "ffixed", true);
        TreeEntryGrid grid = view.getControl("entryentity");
        grid.selectRows(2);
        // A row moved to the top joins the frozen block, so org comes back frozen.
        toolbar(view, "btnsettop");
        assertEquals(List.of("org*", "billno*", "amount", "auxpty"), rows(view).subList(0, 4));
        grid.selectRows(0);
        // Sent to the bottom, org leaves the frozen block and the flex column moves up together
        // with its dimensions.
        toolbar(view, "btnsetbottom");
        assertEquals(List.of("billno*", "amount", "auxpty", "auxpty.color", "auxpty.size", "auxpty.weight-", "org"), rows(view));
        grid.selectRows(1);
        // Moving amount up into the frozen block freezes it.
        view.invokeOperation("moveentryup");
        assertEquals(List.of("amount*", "billno*", "auxpty"), rows(view).subList(0, 3));
        grid.selectRows(1);
        // Moving billno down jumps the flex column and all three dimension rows at once, landing
        // at index 5 outside the frozen block.
        view.invokeOperation("moveentrydown");
        assertEquals(List.of("amount*", "auxpty", "auxpty.color", "auxpty.size", "auxpty.weight-", "billno"), rows(view).subList(0, 6));
    }

    /**
     * Has the grid build the operation column of one row and reports whether the split and merge
     * items are visible, in that order.
     */
    private static List<Boolean> flexItems(FormView view, int row) {
        List<OperationColItem> items = List.of(new OperationColItem(), new OperationColItem());
        items.get(0).setOperationKey("flexsplit");
        items.get(1).setOperationKey("flexmerge");
        Control column = view.getControl("flexset");
        ((TreeEntryGrid) view.getControl("entryentity")).packageData(column, row, items);
        return items.stream().map(OperationColItem::isVisible).toList();
    }

    @Test
    void flexColumnsSplitAndMerge() {
        FormView view = openColumns();
        // Row 0 is no flex column, so neither item shows; the split flex row at 3 offers only
        // merge.
        assertEquals(List.of(false, false), flexItems(view, 0));
        assertEquals(List.of(false, true), flexItems(view, 3));

        ((TreeEntryGrid) view.getControl("entryentity")).selectRows(3);
        // Merging sets the cached flag to "0", drops the dimension rows, offers split instead and
        // leaves row 3 expanded.
        view.invokeOperation("flexmerge");
        assertEquals("0", view.getPageCache().get("flexset_auxpty"));
        assertEquals(List.of("billno", "amount", "org", "auxpty"), rows(view));
        assertEquals(List.of(true, false), flexItems(view, 3));
        assertEquals(List.of(3), ((TreeEntryGrid) view.getControl("entryentity")).getExpandedRows());

        ((TreeEntryGrid) view.getControl("entryentity")).selectRows(3);
        view.invokeOperation("flexsplit");
        // Splitting again brings the three dimension rows back, seven rows in all.
        assertEquals(7, rows(view).size());
    }

    @Test
    void okOfTheListSettingSavesTheColumnsOfTheScheme() {
        // The list settings form opens the column form as a child page, found here through the
        // session by the page id it showed.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("ide_listfieldscontrol");
        parameter.setCustomParam("entityId", "tst_colbill");
        parameter.setCustomParam("isList", true);
        parameter.setCustomParam("listColumns", columns());
        parameter.setCustomParam("factorySetColumns", factory());
        parameter.setCustomParam("ListFieldsControlKey", "billlistap");
        parameter.setCustomParam("schemeId", "s1");
        parameter.setCustomParam("UserSummaryFieldsKey", "sumkey");
        FormView settings = open(parameter);
        FormView columns = (FormView) SessionManager.getCurrent().getView(((FormShowParameter) settings.lastShown("showForm")).getPageId());
        edit(columns, 1, "fvisible", true);
        settings.click("btnok");

        // billno and org go from 3 to 1+2+8 = 11; amount's only bit 1 is cleared by the hide,
        // leaving 0 with no 8; seq numbers columns from 1 in grid order.
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> saved = (List<Map<String, Object>>) ((Map<?, ?>) settings.getReturnData()).get("listFieldControl");
        // visible: bit 1 for the list (from the grid), bit 2 kept for the lookup list, 8 once any is set
        assertEquals(List.of("billno:11:1", "amount:0:2", "org:11:3", "auxpty:11:4"),
                saved.stream().map(c -> c.get("listFieldKey") + ":" + c.get("visible") + ":" + c.get("seq")).toList());
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> dims = (List<Map<String, Object>>) saved.get(3).get("items");
        // Color and size give 11, while weight, hidden by the limit, keeps bit 2 plus 8, which is
        // 10.
        assertEquals(List.of(11, 11, 10), dims.stream().map(c -> c.get("visible")).toList());
        assertEquals("1", saved.get(3).get("flexset"));
        // The same list is stored as JSON for user 1 under the control key, a dot and the scheme
        // id.
        assertEquals(JSON.toJSONString(saved), UserConfigServiceHelper.getSetting(1L, "billlistap.s1"));
    }
}
