// Stand-in for the platform's Delete: the entity operation that deletes the records.
package kd.bos.entity.operate;

public class Delete extends DefaultEntityOperate {
}
