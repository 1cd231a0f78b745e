// Stand-in for the platform's BizCloudServiceHelp.
package kd.bos.servicehelper.devportal;

public class BizCloudServiceHelp {
}
