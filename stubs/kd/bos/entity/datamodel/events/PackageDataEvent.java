// Stand-in for the platform's PackageDataEvent.
package kd.bos.entity.datamodel.events;

public class PackageDataEvent {
}
