// Stand-in for the platform's FlowParam.
package kd.bos.kflow.api;

public class FlowParam {
}
