// Stand-in for the platform's MetadataWriter.
package kd.bos.metadata.dao;

public class MetadataWriter {
}
