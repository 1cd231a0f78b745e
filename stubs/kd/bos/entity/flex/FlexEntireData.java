// Stand-in for the platform's FlexEntireData.
package kd.bos.entity.flex;

public class FlexEntireData {
}
