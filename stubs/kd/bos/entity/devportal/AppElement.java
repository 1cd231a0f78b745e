// Stand-in for the platform's AppElement.
package kd.bos.entity.devportal;

public class AppElement {
}
