// Stand-in for the platform's AppMenuElement.
package kd.bos.entity.devportal;

public class AppMenuElement {
}
