// Stand-in for the platform's QueryFactory.
package kd.bos.list.query;

public class QueryFactory {
}
