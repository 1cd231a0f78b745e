// Stand-in for the platform's AttachmentProp.
package kd.bos.entity.property;

public class AttachmentProp {
}
