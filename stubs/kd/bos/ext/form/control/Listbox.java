// Stand-in for the platform's Listbox.
package kd.bos.ext.form.control;

public class Listbox {
}
