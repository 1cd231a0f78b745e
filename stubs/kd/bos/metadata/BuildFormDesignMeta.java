// Stand-in for the platform's BuildFormDesignMeta.
package kd.bos.metadata;

public class BuildFormDesignMeta {
}
