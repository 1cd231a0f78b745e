// Stand-in for the platform's TreeEntryType: the row type of a tree entry; rows know their parent row by pid.
package kd.bos.entity;

public class TreeEntryType extends EntryType implements ITreeEntryType {
    public TreeEntryType(String name) {
        super(name);
    }
}
