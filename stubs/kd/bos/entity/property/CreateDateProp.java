// Stand-in for the platform's CreateDateProp: the date and time a record was made.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.ICreateTimeProperty;

public class CreateDateProp extends DateTimeProp implements ICreateTimeProperty {
}
