// Stand-in for the platform's ListDcxmlBinder.
package kd.bos.dataentity.serialization;

public class ListDcxmlBinder {
}
