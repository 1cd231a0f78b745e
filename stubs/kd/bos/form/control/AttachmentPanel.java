// Stand-in for the platform's AttachmentPanel: upload(urls) is the user uploading files into it (each file a map with its temporary file "url").
package kd.bos.form.control;

import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.mservice.svc.attach.IAttachmentPanel;

public class AttachmentPanel extends Control implements IAttachmentPanel {
    public void addUploadListener(UploadListener listener) {
        listeners.add(listener);
    }

    public void upload(Object... urls) {
        UploadEvent e = new UploadEvent(this, urls);
        fire(UploadListener.class, l -> l.upload(e));
    }
}
