// Stand-in for the platform's MulBasedataField.
package kd.bos.metadata.entity.businessfield;

public class MulBasedataField {
}
