// Stand-in for the platform's Instance.
package kd.bos.instance;

public class Instance {
}
