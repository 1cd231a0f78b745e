// Stand-in for the platform's ID: new long ids, from the stand-in's record store.
package kd.bos.id;

import kd.bos.orm.ORM;

public class ID {
    public static long genLongId() {
        return ORM.genLongId();
    }
}
