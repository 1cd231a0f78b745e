// Stand-in for the platform's ExtendedDataEntity.
package kd.bos.entity;

public class ExtendedDataEntity {
}
