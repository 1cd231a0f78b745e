// Stand-in for the platform's EntityObjectReader.
package kd.bos.entity;

public class EntityObjectReader {
}
