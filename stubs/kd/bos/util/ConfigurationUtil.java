// Stand-in for the platform's ConfigurationUtil.
package kd.bos.util;

public class ConfigurationUtil {
}
