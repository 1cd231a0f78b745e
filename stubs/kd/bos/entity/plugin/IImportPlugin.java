// Stand-in for the platform's IImportPlugin.
package kd.bos.entity.plugin;

public interface IImportPlugin {
}
