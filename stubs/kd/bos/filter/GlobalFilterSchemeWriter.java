// Stand-in for the platform's GlobalFilterSchemeWriter.
package kd.bos.filter;

public class GlobalFilterSchemeWriter {
}
