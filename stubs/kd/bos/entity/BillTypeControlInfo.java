// Stand-in for the platform's BillTypeControlInfo.
package kd.bos.entity;

public class BillTypeControlInfo {
}
