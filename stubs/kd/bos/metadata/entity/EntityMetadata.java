// Stand-in for the platform's EntityMetadata.
package kd.bos.metadata.entity;

public class EntityMetadata {
}
