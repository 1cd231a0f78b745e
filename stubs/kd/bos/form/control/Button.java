// Stand-in for the platform's Button: a button; a user's click tells its click listeners; it keeps the tips it is given.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.Tips;

public class Button extends Control {
    private final List<Tips> tips = new ArrayList<>();

    public void addTips(Tips tip) {
        tips.add(tip);
    }

    public List<Tips> getTips() {
        return tips;
    }
}
