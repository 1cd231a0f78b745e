// Stand-in for the platform's IFormOperate: marks a form operation.
package kd.bos.form.operate;

public interface IFormOperate {
}
