// Stand-in for the platform's TimeService: the time service handed to the permission filter; it holds nothing here.
package kd.bos.service;

public class TimeService {
}
