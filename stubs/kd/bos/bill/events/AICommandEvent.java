// Stand-in for the platform's AICommandEvent: an AI command given to a web API plug-in, and the result it sets.
package kd.bos.bill.events;

import kd.bos.entity.api.AICommand;
import kd.bos.entity.api.ApiResult;

public class AICommandEvent {
    private final AICommand command;
    private ApiResult result;

    public AICommandEvent(AICommand command) {
        this.command = command;
    }

    public AICommand getCommand() {
        return command;
    }

    public ApiResult getResult() {
        return result;
    }

    public void setResult(ApiResult result) {
        this.result = result;
    }
}
