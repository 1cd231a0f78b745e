// Stand-in for the platform's TimeService.
package kd.bos.service;

public class TimeService {
}
