// Stand-in for the platform's GridConfigDAO.
package kd.bos.userconfig;

public class GridConfigDAO {
}
