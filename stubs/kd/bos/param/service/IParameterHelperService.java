// Stand-in for the platform's IParameterHelperService: a concrete stand-in service; the stand-in has one organisation, which is the root org of the parameters.
package kd.bos.param.service;

import kd.bos.context.RequestContext;

public class IParameterHelperService {
    public long getParamRootOrgId() {
        return RequestContext.get().getOrgId();
    }
}
