// Stand-in for the platform's ServiceLookup.
package kd.bos.service.lookup;

public class ServiceLookup {
}
