// Stand-in for the platform's AbstractBasedataController.
package kd.bos.base;

public class AbstractBasedataController {
}
