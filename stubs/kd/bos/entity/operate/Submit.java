// Stand-in for the platform's Submit operation: saves the page's data entity as Save does; a bill with a status field gets status B.
package kd.bos.entity.operate;

public class Submit extends Save {
}
