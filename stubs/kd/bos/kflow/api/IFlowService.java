// Stand-in for the platform's IFlowService: the flows deployed in memory (a concrete class, so ServiceFactory can make it). A flow is its parameters and its body; running a disabled flow fails with code 400009.
package kd.bos.kflow.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class IFlowService {
    private static final Map<String, List<FlowParam>> PARAMS = new HashMap<>();
    private static final Map<String, Function<Map<String, FlowParam>, ServiceResult>> BODIES = new HashMap<>();

    /** Deploys a flow under its id and reference id; a null body is a disabled flow. */
    public static void deploy(String flowId, String refId, List<FlowParam> params, Function<Map<String, FlowParam>, ServiceResult> body) {
        PARAMS.put(flowId, params);
        BODIES.put(refId, body);
    }

    public List<FlowParam> getParameterByFlowId(String flowId) {
        return PARAMS.getOrDefault(flowId, new java.util.ArrayList<>());
    }

    public ServiceResult executeByRefId(String refId, Map<String, FlowParam> params) {
        if (!BODIES.containsKey(refId)) {
            throw new IllegalArgumentException("No flow " + refId);
        }
        if (BODIES.get(refId) == null) {
            throw new IllegalStateException("400009!The flow " + refId + " is disabled.");
        }
        return BODIES.get(refId).apply(params);
    }
}
