// Stand-in for the platform's QFilterDto: a filter kept as text (QFilter.toSerializedString).
package kd.bos.entity.filter;

public class QFilterDto {
    private String filter;

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }
}
