// Stand-in for the platform's AttachmentProp: an attachment field, several references to attachment records.
package kd.bos.entity.property;

import kd.bos.mservice.svc.attach.IAttachmentProp;

public class AttachmentProp extends MulBasedataProp implements IAttachmentProp {
}
