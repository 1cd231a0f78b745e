// Stand-in for the platform's SelectedDisplayField.
package kd.bos.entity;

public class SelectedDisplayField {
}
