// Stand-in for the platform's Save: the entity operation that saves the form's data.
package kd.bos.entity.operate;

public class Save extends DefaultEntityOperate {
}
