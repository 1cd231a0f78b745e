// Stand-in for the platform's IDataModel: the data of a form: head values, entries and their rows, change events.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public interface IDataModel {
    MainEntityType getDataEntityType();

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    Object createNewData();

    IDataEntityProperty getProperty(String key);

    Object getValue(String key);

    Object getValue(String key, int row);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    DynamicObjectCollection getEntryEntity(String entryKey);

    int getEntryRowCount(String entryKey);

    DynamicObject getEntryRowEntity(String entryKey, int row);

    int getEntryCurrentRowIndex(String entryKey);

    void setEntryCurrentRowIndex(String entryKey, int row);

    int createNewEntryRow(String entryKey);

    int insertEntryRow(String entryKey, int row);

    int[] batchCreateNewEntryRow(String entryKey, int count);

    void deleteEntryRows(String entryKey, int[] rows);

    void deleteEntryData(String entryKey);

    void beginInit();

    void endInit();

    boolean getDataChanged();

    void setDataChanged(boolean changed);

    void putContextVariable(String key, Object value);

    Object getContextVariable(String key);

    void removeContextVariable(String key);

    kd.bos.dataentity.entity.EntryInfo getEntryPageInfo(String entryKey);

    int getEntryPageSize();

    boolean useTableCache();

    void copyEntryRow(String entryKey, int[] rowIndexs, boolean isCopyRelateEntity);

    void copyEntryRow(String entryKey, int[] rowIndexs, boolean isCopyRelateEntity, boolean insertNext);

    String getChangeDesc();

    boolean isDataLoaded();

    String getCurrUserSetting(String key);

    void setItemValueByID(String key, Object pk);

    void clearNoDataRow();

    void updateEntryCache(DynamicObjectCollection rows);

    /** Keeps the model's state for the next request (the stand-in's model stays in memory). */
    default void updateCache() {
    }
}
