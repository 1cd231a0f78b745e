// Stand-in for the platform's RowDataEntity.
package kd.bos.entity.datamodel;

public class RowDataEntity {
}
