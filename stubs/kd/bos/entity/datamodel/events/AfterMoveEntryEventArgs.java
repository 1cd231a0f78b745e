// Stand-in for the platform's AfterMoveEntryEventArgs.
package kd.bos.entity.datamodel.events;

public class AfterMoveEntryEventArgs {
}
