// Stand-in for the platform's DispatchService.
package kd.bos.service;

public class DispatchService {
}
