// Stand-in for the platform's TextField.
package kd.bos.metadata.entity.commonfield;

public class TextField {
}
