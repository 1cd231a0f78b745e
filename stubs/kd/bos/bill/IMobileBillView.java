// Stand-in for the platform's IMobileBillView.
package kd.bos.bill;

public interface IMobileBillView {
}
