// Stand-in for the platform's IConfirmCallBack: called back when a confirm box is answered.
package kd.bos.form;

import kd.bos.form.events.MessageBoxClosedEvent;

public interface IConfirmCallBack {
    void confirmCallBack(MessageBoxClosedEvent event);
}
