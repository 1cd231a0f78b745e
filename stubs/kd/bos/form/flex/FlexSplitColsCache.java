// Stand-in for the platform's FlexSplitColsCache.
package kd.bos.form.flex;

public class FlexSplitColsCache {
}
