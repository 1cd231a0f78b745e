// Stand-in for the platform's MetadataReader.
package kd.bos.metadata.dao;

public class MetadataReader {
}
