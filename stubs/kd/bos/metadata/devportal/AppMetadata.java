// Stand-in for the platform's AppMetadata.
package kd.bos.metadata.devportal;

public class AppMetadata {
}
