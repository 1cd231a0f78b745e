// Stand-in for the platform's ICloseCallBack: called back when a shown form closes.
package kd.bos.form;

import kd.bos.form.events.ClosedCallBackEvent;

public interface ICloseCallBack {
    void closedCallBack(ClosedCallBackEvent event);
}
