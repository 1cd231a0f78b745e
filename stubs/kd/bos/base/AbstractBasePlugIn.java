// Stand-in for the platform's AbstractBasePlugIn.
package kd.bos.base;

public class AbstractBasePlugIn {
}
