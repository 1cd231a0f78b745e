// Stand-in for the platform's EntityItem.
package kd.bos.metadata.entity;

public class EntityItem<T> {
}
