// Stand-in for the platform's ParameterShowParameter.
package kd.bos.parameter;

public class ParameterShowParameter {
}
