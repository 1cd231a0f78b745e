// Stand-in for the platform's BuildTreeListFilterEvent.
package kd.bos.list.events;

public class BuildTreeListFilterEvent {
}
