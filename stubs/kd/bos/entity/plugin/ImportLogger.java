// Stand-in for the platform's ImportLogger.
package kd.bos.entity.plugin;

public class ImportLogger {
}
