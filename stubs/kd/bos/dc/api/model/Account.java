// Stand-in for the platform's Account.
package kd.bos.dc.api.model;

public class Account {
}
