// Stand-in for the platform's ISVService.
package kd.bos.isv;

public interface ISVService {
}
