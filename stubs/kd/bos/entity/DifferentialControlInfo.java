// Stand-in for the platform's DifferentialControlInfo.
package kd.bos.entity;

public class DifferentialControlInfo {
}
