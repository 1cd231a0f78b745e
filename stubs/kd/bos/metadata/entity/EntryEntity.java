// Stand-in for the platform's EntryEntity.
package kd.bos.metadata.entity;

public class EntryEntity {
}
