// Stand-in for the platform's ICoreLicenseService.
package kd.bos.license.api;

public interface ICoreLicenseService {
}
