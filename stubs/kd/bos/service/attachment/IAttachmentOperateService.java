// Stand-in for the platform's IAttachmentOperateService.
package kd.bos.service.attachment;

public interface IAttachmentOperateService {
}
