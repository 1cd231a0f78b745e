// Stand-in for the platform's IFormController: the controller of a page.
package kd.bos.mvc.form;

public interface IFormController {
    void loadData();
}
