/*
 * When the layout-scheme flag is off, each view registers a listener on the navigation tree menu
 * that strips nodes with one fixed id from every batch of added nodes. The flag is a static shared
 * by all instances; it is read from a system property when the class loads and re-read whenever
 * the configuration layer reports a change to that key.
 */
package kd.bos.form.plugin.apphome;

import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeMenuNode;
import kd.bos.form.control.TreeMenu;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.util.ConfigurationChangeListener;
import kd.bos.util.ConfigurationUtil;

/**
 * 未启用布局方案时，从导航菜单中移除指定 id 的菜单节点
 */
public class CtsAppHomePlugin extends AbstractFormPlugin {

	private static final String NAV_KEY = "navigationbar";

	private static String layoutSchemeOn = "layoutscheme.on";

	private static boolean enableLayoutScheme = false;

	static {
		// Boolean.parseBoolean yields false for a missing property or any text other than "true"
		// (case ignored), so an unset property keeps the node removal active.
		enableLayoutScheme = Boolean.parseBoolean(System.getProperty(layoutSchemeOn));
		ConfigurationUtil.observeChange(layoutSchemeOn, new ConfigurationChangeListener() {
			@Override
			public void onChange(Object key, Object newValue) {
				enableLayoutScheme = Boolean.parseBoolean(System.getProperty(layoutSchemeOn));
			}
		});
	}

	@Override
	public void initialize() {
		// The flag is checked once per view here, so a later change only affects views initialized
		// afterwards.
		if (!enableLayoutScheme) {
			TreeMenu navMenu = getView().getControl(NAV_KEY);
			navMenu.addTreeMenuAddNodesListener(treeMenuAddNodesEvent -> {
				List<TreeMenuNode> nodes = treeMenuAddNodesEvent.getNodes();
				for (TreeMenuNode node : nodes) {
					// Only direct children of each added node are filtered; deeper descendants are
					// not visited.
					if (node.getChildren() != null) {
						node.getChildren().removeIf(treeMenuNode -> {
							return StringUtils.equals(treeMenuNode.getId(), "1072471504165288960");
						});
					}
				}
				nodes.removeIf(treeMenuNode -> {
					return StringUtils.equals(treeMenuNode.getId(), "1072471504165288960");
				});
			});
		}
	}

}
