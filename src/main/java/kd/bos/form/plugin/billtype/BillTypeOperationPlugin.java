/*
 * Before a bill-type operation runs, makes sure the billformid field is loaded and adds a
 * validator that reads it. The validator collects each entity's bill form number and stores them,
 * comma-joined, as the "checkrefentityids" variable on the operation option. It never reports an
 * error itself; its only effect is that variable.
 */
package kd.bos.form.plugin.billtype;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.util.CollectionUtils;

public class BillTypeOperationPlugin extends AbstractOperationServicePlugIn {
   public void onPreparePropertys(PreparePropertysEventArgs e) {
      // Adds billformid to the loaded fields so the validator can read the bill form reference.
      e.getFieldKeys().add("billformid");
   }

   public void onAddValidators(AddValidatorsEventArgs e) {
      BillTypeOperationPlugin.AddCheckRefentityidsValidator addCheckRefentityidsValidator = new BillTypeOperationPlugin.AddCheckRefentityidsValidator();
      addCheckRefentityidsValidator.setSeq(-100);
      e.addValidator(addCheckRefentityidsValidator);
      super.onAddValidators(e);
   }

   private static class AddCheckRefentityidsValidator extends AbstractValidator {
      public void validate() {
         ExtendedDataEntity[] dataEntities = this.getDataEntities();
         if (dataEntities != null) {
            List<String> billformids = new ArrayList<>(dataEntities.length);

            for (ExtendedDataEntity dataEntity : dataEntities) {
               Object object = dataEntity.getValue("billformid");
               // Entities whose billformid is not a DynamicObject, or whose number is null, are
               // skipped. Duplicates are kept, so forms A, B, A give "A,B,A".
               if (object instanceof DynamicObject) {
                  String number = ((DynamicObject)object).getString("number");
                  if (number != null) {
                     billformids.add(number);
                  }
               }
            }

            // When no numbers were found the variable is not written, so any value already on the
            // option stays.
            if (CollectionUtils.isNotEmpty(billformids)) {
               this.getOption().setVariableValue("checkrefentityids", StringUtils.join(billformids.toArray(), ","));
            }

         }
      }
   }
}
