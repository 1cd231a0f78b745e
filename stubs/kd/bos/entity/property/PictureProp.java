// Stand-in for the platform's PictureProp: a picture field (its value is the picture's url).
package kd.bos.entity.property;

public class PictureProp extends FieldProp {
}
