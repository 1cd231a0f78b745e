// Stand-in for the platform's ISVInfo.
package kd.bos.entity;

public interface ISVInfo {
}
