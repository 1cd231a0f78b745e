// Stand-in for the platform's ValueMapItem.
package kd.bos.entity;

public class ValueMapItem {
}
