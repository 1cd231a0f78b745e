// Stand-in for the platform's IAttachmentPanel.
package kd.bos.mservice.svc.attach;

public interface IAttachmentPanel {
}
