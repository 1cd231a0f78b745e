// Stand-in for the platform's IFlowService: the flows deployed in memory (until the host is reset) (a concrete class, so ServiceFactory can make it). A flow is its parameters and its body; running a disabled flow fails with code 400009.
package kd.bos.kflow.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class IFlowService {
    private final Map<String, List<FlowParam>> params = new HashMap<>();
    private final Map<String, Function<Map<String, FlowParam>, ServiceResult>> bodies = new HashMap<>();

    /** Deploys a flow under its id and reference id; a null body is a disabled flow. */
    public void deploy(String flowId, String refId, List<FlowParam> params, Function<Map<String, FlowParam>, ServiceResult> body) {
        this.params.put(flowId, params);
        bodies.put(refId, body);
    }

    public List<FlowParam> getParameterByFlowId(String flowId) {
        return params.getOrDefault(flowId, new java.util.ArrayList<>());
    }

    public ServiceResult executeByRefId(String refId, Map<String, FlowParam> params) {
        if (!bodies.containsKey(refId)) {
            throw new IllegalArgumentException("No flow " + refId);
        }
        if (bodies.get(refId) == null) {
            throw new IllegalStateException("400009!The flow " + refId + " is disabled.");
        }
        return bodies.get(refId).apply(params);
    }
}
