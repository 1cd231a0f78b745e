// Stand-in for the platform's IMobileBillView: the view of a bill on mobile.
package kd.bos.bill;

public interface IMobileBillView extends IBillView {
}
