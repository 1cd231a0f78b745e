// Stand-in for the platform's ConfigurationChangeListener: told when a configuration key changes.
package kd.bos.util;

public interface ConfigurationChangeListener {
    void onChange(Object key, Object newValue);
}
