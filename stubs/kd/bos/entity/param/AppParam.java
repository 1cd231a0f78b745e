// Stand-in for the platform's AppParam.
package kd.bos.entity.param;

public class AppParam {
}
