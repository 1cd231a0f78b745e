// Stand-in for the platform's ListboxItem.
package kd.bos.entity;

public class ListboxItem {
}
