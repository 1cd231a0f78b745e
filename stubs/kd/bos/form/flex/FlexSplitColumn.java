// Stand-in for the platform's FlexSplitColumn.
package kd.bos.form.flex;

public class FlexSplitColumn {
}
