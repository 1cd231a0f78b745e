// Stand-in for the platform's MobF7SelectedList.
package kd.bos.list;

public class MobF7SelectedList {
}
