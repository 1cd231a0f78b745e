// Stand-in for the platform's ListController.
package kd.bos.mvc.list;

public class ListController {
}
