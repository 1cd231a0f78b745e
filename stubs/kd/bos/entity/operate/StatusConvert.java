// Stand-in for the platform's StatusConvert operation (disable, enable, audit, ...): through the operation service, sets the status field its parameter names ("field", "value"), or a bill's status for audit (C), unaudit and unsubmit (A), on the selected records (or the page's record).
package kd.bos.entity.operate;

public class StatusConvert extends DefaultEntityOperate {
}
