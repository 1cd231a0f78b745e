// Stand-in for the platform's JoinDataSet: the join of two data sets being built: its key fields and selected fields.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class JoinDataSet {
    private final DataSet left;
    private final DataSet right;
    private String leftKey;
    private String rightKey;
    private String[] leftFields;
    private String[] rightFields;

    JoinDataSet(DataSet left, DataSet right) {
        this.left = left;
        this.right = right;
    }

    public JoinDataSet on(String leftField, String rightField) {
        leftKey = leftField;
        rightKey = rightField;
        return this;
    }

    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        this.leftFields = leftFields;
        this.rightFields = rightFields;
        return this;
    }

    /** The inner join: one row per pair of rows whose keys are equal, with the selected fields of each side. */
    public DataSet finish() {
        List<Row> rows = new ArrayList<>();
        for (Row l : left.rows()) {
            for (Row r : right.rows()) {
                if (l.get(leftKey) != null && Objects.equals(l.getString(leftKey), r.getString(rightKey))) {
                    Map<String, Object> values = new LinkedHashMap<>();
                    for (String f : leftFields) {
                        values.put(f, l.get(f));
                    }
                    for (String f : rightFields) {
                        values.put(f, r.get(f));
                    }
                    rows.add(new Row(values));
                }
            }
        }
        return new DataSet(rows);
    }
}
