// Stand-in for the platform's ListDataProvider.
package kd.bos.mvc.list;

public class ListDataProvider {
}
