// Stand-in for the platform's Search.
package kd.bos.form.control;

public class Search {
}
