// Stand-in for the platform's IParameterHelperService.
package kd.bos.param.service;

public interface IParameterHelperService {
}
