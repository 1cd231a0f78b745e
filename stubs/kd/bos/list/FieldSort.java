// Stand-in for the platform's FieldSort: a field a list is sorted by, and the order.
package kd.bos.list;

import kd.bos.entity.filter.SortType;

public class FieldSort {
    private String fieldName;
    private SortType sortType;

    public FieldSort() {
    }

    public FieldSort(String fieldName, SortType sortType) {
        this.fieldName = fieldName;
        this.sortType = sortType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public SortType getSortType() {
        return sortType;
    }

    public void setSortType(SortType sortType) {
        this.sortType = sortType;
    }
}
