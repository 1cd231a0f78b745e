// Stand-in for the platform's LogORM.
package kd.bos.logorm;

public class LogORM {
}
