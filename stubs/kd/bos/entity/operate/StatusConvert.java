// Stand-in for the platform's StatusConvert: the entity operation that changes the bill status as its type says (audit C, unaudit and unsubmit A).
package kd.bos.entity.operate;

public class StatusConvert extends DefaultEntityOperate {
}
