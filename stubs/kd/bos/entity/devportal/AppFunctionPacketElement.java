// Stand-in for the platform's AppFunctionPacketElement.
package kd.bos.entity.devportal;

public class AppFunctionPacketElement {
}
