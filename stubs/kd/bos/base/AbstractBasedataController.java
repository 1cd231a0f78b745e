// Stand-in for the platform's AbstractBasedataController: the base of a base data controller; the host asks it for core filters when a base data list is queried.
package kd.bos.base;

import kd.bos.form.field.events.BaseDataCustomControllerEvent;

public abstract class AbstractBasedataController implements IBasedataController {
    @Override
    public void buildBaseDataCoreFilter(BaseDataCustomControllerEvent e) {
    }
}
