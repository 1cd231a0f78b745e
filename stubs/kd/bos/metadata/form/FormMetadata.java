// Stand-in for the platform's FormMetadata.
package kd.bos.metadata.form;

public class FormMetadata {
}
