// Stand-in for the platform's BillLayoutScheme.
package kd.bos.base;

public class BillLayoutScheme {
}
