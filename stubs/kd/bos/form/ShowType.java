// Stand-in for the platform's ShowType: how a form is shown.
package kd.bos.form;

public enum ShowType {
    Default(0), MainNewTabPage(1), Modal(2), NonModal(3), InContainer(4), Floating(5), InCurrentForm(6), NewWindow(7), NewBrowserPage(8);

    private final int value;

    ShowType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static ShowType forValue(int value) {
        for (ShowType t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        return null;
    }
}
