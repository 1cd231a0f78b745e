// Stand-in for the platform's EntryGridOperate.
package kd.bos.form.operate;

public class EntryGridOperate {
}
