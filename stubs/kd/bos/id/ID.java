// Stand-in for the platform's ID.
package kd.bos.id;

public interface ID {
}
