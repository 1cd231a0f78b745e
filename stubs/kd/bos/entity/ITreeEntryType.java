// Stand-in for the platform's ITreeEntryType: the row type of a tree entry.
package kd.bos.entity;

import kd.bos.dataentity.metadata.ISimpleProperty;

public interface ITreeEntryType {
    ISimpleProperty getPrimaryKey();
}
