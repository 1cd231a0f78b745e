// Stand-in for the platform's Delete operation: deletes the selected records (or the page's record) through the operation service.
package kd.bos.entity.operate;

public class Delete extends DefaultEntityOperate {
}
