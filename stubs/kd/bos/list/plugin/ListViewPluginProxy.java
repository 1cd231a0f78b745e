// Stand-in for the platform's ListViewPluginProxy.
package kd.bos.list.plugin;

public class ListViewPluginProxy {
}
