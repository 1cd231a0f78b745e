// Stand-in for the platform's IAttachmentPanel: an attachment panel control, which tells its listeners of uploaded files.
package kd.bos.mservice.svc.attach;

import kd.bos.form.control.events.UploadListener;

public interface IAttachmentPanel {
    void addUploadListener(UploadListener listener);
}
