// Stand-in for the platform's Tips.
package kd.bos.entity;

public class Tips {
}
