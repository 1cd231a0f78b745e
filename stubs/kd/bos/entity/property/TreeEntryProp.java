// Stand-in for the platform's TreeEntryProp: an entry whose rows form a tree through pid.
package kd.bos.entity.property;

public class TreeEntryProp extends EntryProp {
}
