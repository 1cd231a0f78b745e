// Stand-in for the platform's Save operation: saves the page's data entity through the operation service.
package kd.bos.entity.operate;

public class Save extends DefaultEntityOperate {
}
