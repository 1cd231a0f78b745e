// Stand-in for the platform's Submit operation: saves the page's data entity as Save does.
package kd.bos.entity.operate;

public class Submit extends Save {
}
