// Stand-in for the platform's AppMetadata: an app's id and its menus.
package kd.bos.metadata.devportal;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.devportal.AppMenuElement;

public class AppMetadata {
    private String id;
    private List<AppMenuElement> appMenus = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<AppMenuElement> getAppMenus() {
        return appMenus;
    }

    private kd.bos.entity.devportal.AppElement appElement;
    private final List<kd.bos.entity.devportal.AppFunctionPacketElement> appFunctionPackets = new ArrayList<>();

    public kd.bos.entity.devportal.AppElement getAppElement() {
        return appElement;
    }

    public void setAppElement(kd.bos.entity.devportal.AppElement appElement) {
        this.appElement = appElement;
    }

    public List<kd.bos.entity.devportal.AppFunctionPacketElement> getAppFunctionPackets() {
        return appFunctionPackets;
    }
}
