// Stand-in for the platform's DecimalListColumn: a column of a decimal field, with its summary type (1 = sum, 0 = none).
package kd.bos.list;

public class DecimalListColumn extends ListColumn {
    private int summary = 1;

    public int getSummary() {
        return summary;
    }

    public void setSummary(int summary) {
        this.summary = summary;
    }
}
