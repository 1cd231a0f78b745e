/*
 * Checks that the app home's navigation bar drops each menu node whose id is HIDDEN, both at the
 * top and nested, unless layoutscheme.on is true. menuShown builds the same two-level menu on
 * every call and flattens what the bar keeps, so one test can compare the bar before, during and
 * after switching the setting.
 */
package kd.bos.form.plugin.apphome;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.entity.tree.TreeMenuNode;
import kd.bos.form.control.TreeMenu;
import kd.bos.util.ConfigurationUtil;

class CtsAppHomePluginTest extends HostTest {
    static final String HIDDEN = "1072471504165288960";

    /** Opens the app home and gives its navigation bar a menu with the node at the top and under another; the ids it keeps. */
    static List<String> menuShown() {
        TreeMenu bar = open("cts_apphome").getControl("navigationbar");
        TreeMenuNode app = new TreeMenuNode("10", "应用");
        app.getChildren().add(new TreeMenuNode(HIDDEN, "界面方案"));
        app.getChildren().add(new TreeMenuNode("11", "单据"));
        bar.addNodes(new ArrayList<>(List.of(app, new TreeMenuNode(HIDDEN, "界面方案"))));
        List<String> ids = new ArrayList<>();
        // Flattens one level deep: a top node adds its id and each child adds parent/child, so the
        // menu here can yield 10, 10/11 and the hidden node's entries.
        for (TreeMenuNode n : bar.getNodes()) {
            ids.add(n.getId());
            n.getChildren().forEach(c -> ids.add(n.getId() + "/" + c.getId()));
        }
        return ids;
    }

    @Test
    void layoutSchemeNodeIsHiddenUnlessLayoutSchemesAreOn() {
        assertEquals(List.of("10", "10/11"), menuShown());
        // The finally clears the setting back to null even when the inner assertion fails, so the
        // last assertion and later tests see the default again.
        try {
            ConfigurationUtil.change("layoutscheme.on", "true");
            assertEquals(List.of("10", "10/" + HIDDEN, "10/11", HIDDEN), menuShown());
        } finally {
            ConfigurationUtil.change("layoutscheme.on", null);
        }
        assertEquals(List.of("10", "10/11"), menuShown());
    }
}
