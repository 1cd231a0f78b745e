// Stand-in for the platform's StandardTreeListPlugin.
package kd.bos.list.plugin;

public class StandardTreeListPlugin {
}
