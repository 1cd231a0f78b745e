// Stand-in for the platform's Hyperlink: keeps the URL it is given.
package kd.bos.form.control;

public class Hyperlink extends Control {
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
