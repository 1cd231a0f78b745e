// Stand-in for the platform's ModifyDateProp: the date and time a record was last changed.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IModifyTimeProperty;

public class ModifyDateProp extends DateTimeProp implements IModifyTimeProperty {
}
