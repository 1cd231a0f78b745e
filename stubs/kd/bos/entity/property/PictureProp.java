// Stand-in for the platform's PictureProp.
package kd.bos.entity.property;

public class PictureProp {
}
