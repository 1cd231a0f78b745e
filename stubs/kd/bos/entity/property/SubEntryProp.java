// Stand-in for the platform's SubEntryProp: an entry inside an entry row.
package kd.bos.entity.property;

public class SubEntryProp extends EntryProp {
}
