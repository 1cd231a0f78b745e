// Stand-in for the platform's DeployMetadata.
package kd.bos.metadata.deploy;

public class DeployMetadata {
}
