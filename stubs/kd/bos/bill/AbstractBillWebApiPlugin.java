// Stand-in for the platform's AbstractBillWebApiPlugin: the base of a form's web API plug-ins (the bill web API calls doAICommand for an AI command).
package kd.bos.bill;

import kd.bos.bill.events.AICommandEvent;

public abstract class AbstractBillWebApiPlugin {
    public void doAICommand(AICommandEvent e) {
    }
}
