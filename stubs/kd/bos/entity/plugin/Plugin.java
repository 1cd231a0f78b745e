// Stand-in for the platform's Plugin: a plug-in class named in form metadata.
package kd.bos.entity.plugin;

public class Plugin {
    private String className;
    private boolean dynamicPlugin;

    public Plugin() {
    }

    public Plugin(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public boolean isDynamicPlugin() {
        return dynamicPlugin;
    }

    public void setDynamicPlugin(boolean dynamicPlugin) {
        this.dynamicPlugin = dynamicPlugin;
    }
}
