// Stand-in for the platform's UserFavorite: a record a user keeps as a favorite of a form.
package kd.bos.entity.userconfig;

public class UserFavorite {
    private long userId;
    private String binddingNum;
    private int status;
    private String dataId;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getBinddingNum() {
        return binddingNum;
    }

    public void setBinddingNum(String binddingNum) {
        this.binddingNum = binddingNum;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }
}
