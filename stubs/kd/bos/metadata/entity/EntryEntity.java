// Stand-in for the platform's EntryEntity: an entry of entity metadata.
package kd.bos.metadata.entity;

public class EntryEntity extends Entity {
}
