// Stand-in for the platform's FlexFormMetaUtils.
package kd.bos.form.flex;

public class FlexFormMetaUtils {
}
