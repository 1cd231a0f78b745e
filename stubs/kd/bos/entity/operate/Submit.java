// Stand-in for the platform's Submit: the entity operation that submits the form's data (bill status B).
package kd.bos.entity.operate;

public class Submit extends DefaultEntityOperate {
}
