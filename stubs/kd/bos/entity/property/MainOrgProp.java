// Stand-in for the platform's MainOrgProp: the main organisation field of a form, with the organisation function it filters by.
package kd.bos.entity.property;

public class MainOrgProp extends BasedataProp {
    private String orgFunc;

    public String getOrgFunc() {
        return orgFunc;
    }

    public void setOrgFunc(String orgFunc) {
        this.orgFunc = orgFunc;
    }
}
