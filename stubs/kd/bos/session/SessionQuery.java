// Stand-in for the platform's SessionQuery.
package kd.bos.session;

public class SessionQuery {
}
