// Stand-in for the platform's AbstractFormDataModel: the model in memory: values are converted to their property's type, propertyChanged is raised outside beginInit/endInit, entries (tree or not) keep their rows.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.EntryInfo;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TreeEntryProp;
import kd.bos.orm.ORM;

public class AbstractFormDataModel implements IDataModel {
    protected MainEntityType entityType;
    protected DynamicObject dataEntity;
    private final List<IDataModelChangeListener> listeners = new ArrayList<>();
    private final Map<String, Integer> currentRows = new HashMap<>();
    private final Map<String, Object> contextVariables = new HashMap<>();
    private int initDepth;
    private boolean dataChanged;

    public AbstractFormDataModel(MainEntityType entityType) {
        this.entityType = entityType;
    }

    public void setEntityType(MainEntityType entityType) {
        this.entityType = entityType;
    }

    public void addDataModelChangeListener(IDataModelChangeListener listener) {
        listeners.add(listener);
    }

    public MainEntityType getDataEntityType() {
        return entityType;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public DynamicObject getDataEntity(boolean includeEntry) {
        // The includeEntry flag is ignored because every entry row is already held here, while the
        // platform's model loads paged entry rows into the entity only when it is true.
        return dataEntity;
    }

    public Object createNewData() {
        dataEntity = new DynamicObject(entityType);
        currentRows.clear();
        dataChanged = false;
        return dataEntity;
    }

    public Object createNewData(Object dataEntity) {
        this.dataEntity = (DynamicObject) dataEntity;
        currentRows.clear();
        return dataEntity;
    }

    public IDataEntityProperty getProperty(String key) {
        return entityType.findProperty(key);
    }

    /** The data entity holding a property: the head, or the given row of its entry. */
    private DynamicObject holder(IDataEntityProperty p, int row) {
        IDataEntityType parent = p.getParent();
        if (!(parent instanceof EntryType)) {
            return dataEntity;
        }
        DynamicObjectCollection rows = getEntryEntity(parent.getName());
        int index = row < 0 ? getEntryCurrentRowIndex(parent.getName()) : row;
        return index >= 0 && index < rows.size() ? rows.get(index) : null;
    }

    private IDataEntityProperty property(String key) {
        IDataEntityProperty p = getProperty(key);
        if (p == null && key.toLowerCase().endsWith("_id")) {
            p = getProperty(key.substring(0, key.length() - 3));
        }
        if (p == null) {
            throw new IllegalArgumentException("The form " + entityType.getName() + " has no field " + key);
        }
        return p;
    }

    public Object getValue(String key) {
        return getValue(key, -1);
    }

    public Object getValue(String key, int row) {
        DynamicObject holder = holder(property(key), row);
        return holder == null ? null : holder.get(key);
    }

    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    public void setValue(String key, Object value, int row) {
        IDataEntityProperty p = property(key);
        DynamicObject holder = holder(p, row);
        if (holder == null) {
            return;
        }
        Object newValue = p.getName().equalsIgnoreCase(key) ? ((DynamicProperty) p).convert(value) : value;
        Object oldValue = holder.get(p.getName());
        holder.set(key, newValue);
        newValue = holder.get(p.getName());
        if (sameValue(oldValue, newValue)) {
            return;
        }
        dataChanged = true;
        changedFields.add(p.getName());
        if (initDepth == 0) {
            int index = p.getParent() instanceof EntryType ? getEntryEntity(p.getParent().getName()).indexOf(holder) : 0;
            PropertyChangedArgs args = new PropertyChangedArgs(p, new ChangeData[] {new ChangeData(index, holder, oldValue, newValue)});
            for (IDataModelChangeListener l : new ArrayList<>(listeners)) {
                l.propertyChanged(args);
            }
        }
    }

    private EntryProp entryProp(String entryKey) {
        IDataEntityProperty p = getProperty(entryKey);
        if (!(p instanceof EntryProp)) {
            throw new IllegalArgumentException("The form " + entityType.getName() + " has no entry " + entryKey);
        }
        return (EntryProp) p;
    }

    public DynamicObjectCollection getEntryEntity(String entryKey) {
        EntryProp p = entryProp(entryKey);
        if (!(p.getParent() instanceof EntryType)) {
            return dataEntity.getDynamicObjectCollection(p.getName());
        }
        DynamicObject parentRow = holder(p, -1);
        return parentRow == null ? new DynamicObjectCollection(p.getDynamicCollectionItemPropertyType(), null) : parentRow.getDynamicObjectCollection(p.getName());
    }

    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryProp(entryKey).getName().toLowerCase(), getEntryRowCount(entryKey) > 0 ? 0 : -1);
    }

    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryProp(entryKey).getName().toLowerCase(), row);
    }

    private DynamicObject newRow(DynamicObjectCollection rows) {
        DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
        row.set("id", ORM.genLongId());
        return row;
    }

    private void renumber(DynamicObjectCollection rows) {
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).set("seq", i + 1);
        }
    }

    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.add(newRow(rows));
        renumber(rows);
        dataChanged = true;
        return rows.size() - 1;
    }

    /** Inserts a row: in a tree entry a child of the given row, after its last descendant; otherwise before the given row. */
    public int insertEntryRow(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        DynamicObject added = newRow(rows);
        int index;
        if (entryProp(entryKey) instanceof TreeEntryProp && row >= 0 && row < rows.size()) {
            added.set("pid", rows.get(row).get("id"));
            index = row + 1;
            List<Object> family = new ArrayList<>();
            family.add(rows.get(row).get("id"));
            while (index < rows.size() && family.contains(rows.get(index).get("pid"))) {
                family.add(rows.get(index).get("id"));
                index++;
            }
        } else {
            index = row < 0 || row > rows.size() ? rows.size() : row;
        }
        rows.add(index, added);
        renumber(rows);
        dataChanged = true;
        return index;
    }

    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            rows[i] = createNewEntryRow(entryKey);
        }
        return rows;
    }

    public void deleteEntryRows(String entryKey, int[] rows) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        int[] sorted = rows.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < entry.size()) {
                entry.remove(sorted[i]);
            }
        }
        renumber(entry);
        dataChanged = true;
    }

    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentRows.remove(entryProp(entryKey).getName().toLowerCase());
    }

    public void beginInit() {
        initDepth++;
    }

    public void endInit() {
        initDepth = Math.max(0, initDepth - 1);
    }

    public boolean getDataChanged() {
        return dataChanged;
    }

    public void setDataChanged(boolean changed) {
        dataChanged = changed;
        if (!changed) {
            changedFields.clear();
        }
    }

    public void putContextVariable(String key, Object value) {
        contextVariables.put(key, value);
    }

    public Object getContextVariable(String key) {
        return contextVariables.get(key);
    }

    public void removeContextVariable(String key) {
        contextVariables.remove(key);
    }

    private final java.util.Set<String> changedFields = new java.util.LinkedHashSet<>();

    /** The fields changed since the data was loaded or made. */
    public String getChangeDesc() {
        return String.join(",", changedFields);
    }

    public boolean isDataLoaded() {
        return dataEntity != null;
    }

    public boolean useTableCache() {
        return false;
    }

    public DynamicObjectCollection getEntityEntity(String entryKey) {
        return getEntryEntity(entryKey);
    }

    public DynamicObject getTreeEntryEntityRow(EntryProp entryProp, int row) {
        return getEntryRowEntity(entryProp.getName(), row);
    }

    /** The stand-in keeps no sorting or filtering of entries. */
    public boolean isFilterAndSortModel(String entryKey) {
        return false;
    }

    /** The loaded batch of a paged entry: the row count when it was first asked for, from row 0. */
    public EntryInfo getEntryPageInfo(String entryKey) {
        EntryProp p = entryProp(entryKey);
        if (p.getPageSize() <= 0) {
            return null;
        }
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        if (rows.getEntryInfo() == null) {
            rows.setEntryInfo(new EntryInfo(rows.size(), 0, p.getPageSize()));
        }
        return rows.getEntryInfo();
    }

    /** The batch size of the form's paged entries. */
    public int getEntryPageSize() {
        int size = 0;
        for (EntityType type : entityType.getAllEntities().values()) {
            for (IDataEntityProperty p : type.getProperties()) {
                if (p instanceof EntryProp) {
                    size = Math.max(size, ((EntryProp) p).getPageSize());
                }
            }
        }
        return size;
    }

    // ---- moving rows: in a tree entry a row moves with its children, among the rows of the same parent ----

    private boolean isTree(String entryKey) {
        return entryProp(entryKey) instanceof TreeEntryProp;
    }

    private static Object pid(DynamicObject row, boolean tree) {
        return tree ? row.get("pid") : null;
    }

    /** The end (exclusive) of a row and its children. */
    private static int blockEnd(List<DynamicObject> rows, int index, boolean tree) {
        int end = index + 1;
        if (tree) {
            List<Object> family = new ArrayList<>();
            family.add(rows.get(index).getPkValue());
            while (end < rows.size() && family.contains(rows.get(end).get("pid"))) {
                family.add(rows.get(end).getPkValue());
                end++;
            }
        }
        return end;
    }

    /** Moves a row with its children so that it starts at target (an index of the rows without it). */
    private static void moveBlock(DynamicObjectCollection rows, int index, int target, boolean tree) {
        int end = blockEnd(rows, index, tree);
        List<DynamicObject> block = new ArrayList<>(rows.subList(index, end));
        rows.subList(index, end).clear();
        rows.addAll(target, block);
    }

    /** The first and the end (exclusive) index of the rows of the same parent as the given row. */
    private static int[] siblingRange(List<DynamicObject> rows, int index, boolean tree) {
        Object pid = pid(rows.get(index), tree);
        for (int i = 0; tree && i < rows.size(); i++) {
            if (Objects.equals(rows.get(i).getPkValue(), pid)) {
                return new int[] {i + 1, blockEnd(rows, i, true)};
            }
        }
        return new int[] {0, rows.size()};
    }

    private List<DynamicObject> rowsAt(DynamicObjectCollection rows, int[] indexes) {
        List<DynamicObject> list = new ArrayList<>();
        for (int i : java.util.Arrays.stream(indexes).sorted().toArray()) {
            list.add(rows.get(i));
        }
        return list;
    }

    private void afterMove(String entryKey, DynamicObjectCollection rows, DynamicObject focus) {
        renumber(rows);
        dataChanged = true;
        setEntryCurrentRowIndex(entryKey, rows.indexOf(focus));
    }

    /** Moves each row above the row (with its children) of the same parent before it. */
    public void moveEntryRowsUp(String entryKey, int[] rowIndexs) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        boolean tree = isTree(entryKey);
        List<DynamicObject> moving = rowsAt(rows, rowIndexs);
        for (DynamicObject row : moving) {
            int index = rows.indexOf(row);
            for (int k = index - 1; k >= siblingRange(rows, index, tree)[0]; k--) {
                if (Objects.equals(pid(rows.get(k), tree), pid(row, tree))) {
                    moveBlock(rows, index, k, tree);
                    break;
                }
            }
        }
        afterMove(entryKey, rows, moving.get(0));
        fireMoved(entryKey, rowIndexs, l -> l::afterMoveEntryUp);
    }

    /** Moves each row below the row (with its children) of the same parent after it. */
    public void moveEntryRowsDown(String entryKey, int[] rowIndexs) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        boolean tree = isTree(entryKey);
        List<DynamicObject> moving = rowsAt(rows, rowIndexs);
        for (int m = moving.size() - 1; m >= 0; m--) {
            int index = rows.indexOf(moving.get(m));
            int next = blockEnd(rows, index, tree);
            if (next < rows.size() && Objects.equals(pid(rows.get(next), tree), pid(moving.get(m), tree))) {
                moveBlock(rows, index, blockEnd(rows, next, tree) - (next - index), tree);
            }
        }
        afterMove(entryKey, rows, moving.get(0));
        fireMoved(entryKey, rowIndexs, l -> l::afterMoveEntryDown);
    }

    /** Moves the rows, in their order, before the other rows of their parent. */
    public void setEntryRowTop(String entryKey, int[] rowIndexs) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        boolean tree = isTree(entryKey);
        List<DynamicObject> moving = rowsAt(rows, rowIndexs);
        for (int m = moving.size() - 1; m >= 0; m--) {
            int index = rows.indexOf(moving.get(m));
            moveBlock(rows, index, siblingRange(rows, index, tree)[0], tree);
        }
        afterMove(entryKey, rows, moving.get(0));
        fireMoved(entryKey, rowIndexs, l -> l::afterSetEntryTop);
    }

    /** Moves the rows, in their order, after the other rows of their parent. */
    public void setEntryRowBottom(String entryKey, int[] rowIndexs) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        boolean tree = isTree(entryKey);
        List<DynamicObject> moving = rowsAt(rows, rowIndexs);
        for (DynamicObject row : moving) {
            int index = rows.indexOf(row);
            int size = blockEnd(rows, index, tree) - index;
            moveBlock(rows, index, siblingRange(rows, index, tree)[1] - size, tree);
        }
        afterMove(entryKey, rows, moving.get(0));
        fireMoved(entryKey, rowIndexs, l -> l::afterSetEntryBottom);
    }

    public void copyEntryRow(String entryKey, int[] rowIndexs, boolean isCopyRelateEntity) {
        copyEntryRow(entryKey, rowIndexs, isCopyRelateEntity, false);
    }

    /** Copies rows (their values, with new ids): each right after its row, or all at the end. */
    public void copyEntryRow(String entryKey, int[] rowIndexs, boolean isCopyRelateEntity, boolean insertNext) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        List<DynamicObject> sources = rowsAt(rows, rowIndexs);
        for (int m = 0; m < sources.size(); m++) {
            DynamicObject source = insertNext ? sources.get(sources.size() - 1 - m) : sources.get(m);
            DynamicObject copy = newRow(rows);
            for (IDataEntityProperty p : rows.getDynamicObjectType().getProperties()) {
                if (!(p instanceof EntryProp) && p != rows.getDynamicObjectType().getPrimaryKey()) {
                    copy.set(p.getName(), source.get(p.getName()));
                }
            }
            rows.add(insertNext ? rows.indexOf(source) + 1 : rows.size(), copy);
        }
        renumber(rows);
        dataChanged = true;
    }

    /** Sets a base data field by the pk of its record, as setValue does. */
    public void setItemValueByID(String key, Object pk) {
        setValue(key, pk);
    }

    /** Removes the entry rows that hold no value in any field but id, seq and pid. */
    public void clearNoDataRow() {
        for (IDataEntityProperty p : entityType.getProperties()) {
            if (p instanceof EntryProp) {
                getEntryEntity(p.getName()).removeIf(row -> {
                    for (IDataEntityProperty f : row.getDataEntityType().getProperties()) {
                        String name = f.getName().toLowerCase();
                        Object v = row.get(f.getName());
                        if (!"id".equals(name) && !"seq".equals(name) && !"pid".equals(name) && v != null && !"".equals(v)) {
                            return false;
                        }
                    }
                    return true;
                });
            }
        }
    }

    /** Takes back entry rows changed directly; the stand-in's rows are the model's own, so nothing is to copy. */
    public void updateEntryCache(DynamicObjectCollection rows) {
    }

    /** Equal values; two records are the same value when their pks are. */
    private static boolean sameValue(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue());
        }
        return Objects.equals(a, b);
    }

    /** The current user's setting of the key. */
    public String getCurrUserSetting(String key) {
        return kd.bos.servicehelper.user.UserConfigServiceHelper.getSetting(Long.parseLong(kd.bos.context.RequestContext.get().getUserId()), key);
    }

    /** Tells the listeners that rows of an entry moved. */
    private void fireMoved(String entryKey, int[] rowIndexs,
            java.util.function.Function<IDataModelChangeListener, java.util.function.Consumer<kd.bos.entity.datamodel.events.AfterMoveEntryEventArgs>> event) {
        kd.bos.entity.datamodel.events.AfterMoveEntryEventArgs e = new kd.bos.entity.datamodel.events.AfterMoveEntryEventArgs(this, entryKey, rowIndexs);
        for (IDataModelChangeListener l : new ArrayList<>(listeners)) {
            event.apply(l).accept(e);
        }
    }
}
