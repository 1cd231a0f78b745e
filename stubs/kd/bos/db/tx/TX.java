// Stand-in for the platform's TX.
package kd.bos.db.tx;

public class TX {
}
