// Stand-in for the platform's SingleOrgContextHelper.
package kd.bos.form;

public class SingleOrgContextHelper {
}
