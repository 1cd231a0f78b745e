// Stand-in for the platform's ParentBasedataProp: the parent of a record in a tree of base data, with the delimiter of its long numbers.
package kd.bos.entity.property;

public class ParentBasedataProp extends GroupProp {
    private String longNumberDLM = ".";

    public String getLongNumberDLM() {
        return longNumberDLM;
    }
}
