// Stand-in for the platform's Row.
package kd.bos.algo;

public class Row {
}
