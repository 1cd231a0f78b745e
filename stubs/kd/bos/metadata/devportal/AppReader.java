// Stand-in for the platform's AppReader.
package kd.bos.metadata.devportal;

public class AppReader {
}
