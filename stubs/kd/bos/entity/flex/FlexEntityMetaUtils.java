// Stand-in for the platform's FlexEntityMetaUtils.
package kd.bos.entity.flex;

public class FlexEntityMetaUtils {
}
