// Stand-in for the platform's DefValueDesign.
package kd.bos.metadata.entity.fielddefvalue;

public class DefValueDesign {
}
