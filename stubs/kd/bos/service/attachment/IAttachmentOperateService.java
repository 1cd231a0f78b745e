// Stand-in for the platform's IAttachmentOperateService: the attachment cache of a page's entries (a concrete class, so ServiceFactory can make it; the stand-in caches no attachments).
package kd.bos.service.attachment;

public class IAttachmentOperateService {
    public void deleteAttachCache(String pageId, String entryKey) {
    }
}
