// Stand-in for the platform's RefEntityType.
package kd.bos.entity;

public class RefEntityType {
}
