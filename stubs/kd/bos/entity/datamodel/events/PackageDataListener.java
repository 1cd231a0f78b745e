// Stand-in for the platform's PackageDataListener: told when a grid cell is packed.
package kd.bos.entity.datamodel.events;

public interface PackageDataListener {
    void packageData(PackageDataEvent e);
}
