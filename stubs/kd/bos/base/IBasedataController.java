// Stand-in for the platform's IBasedataController: adds the core filters of a base data entity (by use organisation, product settings, ...).
package kd.bos.base;

import kd.bos.form.field.events.BaseDataCustomControllerEvent;

public interface IBasedataController {
    void buildBaseDataCoreFilter(BaseDataCustomControllerEvent args);
}
