// Stand-in for the platform's IFlowService.
package kd.bos.kflow.api;

public interface IFlowService {
}
