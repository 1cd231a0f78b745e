// Stand-in for the platform's IBasedataController: a base data controller, which adds core filters to the queries of a base data list.
package kd.bos.base;

import kd.bos.form.field.events.BaseDataCustomControllerEvent;

public interface IBasedataController {
    void buildBaseDataCoreFilter(BaseDataCustomControllerEvent e);
}
