// Stand-in for the platform's UserParaType.
package kd.bos.param.constant;

public class UserParaType {
}
