// Stand-in for the platform's IAttachmentProp: marks an attachment field.
package kd.bos.mservice.svc.attach;

public interface IAttachmentProp {
}
