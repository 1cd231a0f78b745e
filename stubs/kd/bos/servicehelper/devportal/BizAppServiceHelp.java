// Stand-in for the platform's BizAppServiceHelp.
package kd.bos.servicehelper.devportal;

public class BizAppServiceHelp {
}
