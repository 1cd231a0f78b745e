// Stand-in for the platform's AbstractMetadata.
package kd.bos.metadata;

public class AbstractMetadata {
}
