// Stand-in for the platform's DataSet.
package kd.bos.algo;

public class DataSet {
}
