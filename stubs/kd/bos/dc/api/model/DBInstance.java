// Stand-in for the platform's DBInstance.
package kd.bos.dc.api.model;

public class DBInstance {
}
