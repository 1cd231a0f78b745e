// Stand-in for the platform's AbstractOperationServicePlugIn: a plug-in of an entity operation; the stand-in's operation service (OperationServiceHelper) raises its events.
package kd.bos.entity.plugin;

import kd.bos.entity.plugin.args.EndOperationTransactionArgs;

public abstract class AbstractOperationServicePlugIn {
    public void onPreparePropertys(PreparePropertysEventArgs e) {
    }

    public void onAddValidators(AddValidatorsEventArgs e) {
    }

    public void endOperationTransaction(EndOperationTransactionArgs e) {
    }
}
