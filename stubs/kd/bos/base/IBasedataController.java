// Stand-in for the platform's IBasedataController.
package kd.bos.base;

public interface IBasedataController {
}
