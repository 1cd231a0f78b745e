// Stand-in for the platform's EntityItemTypes.
package kd.bos.entity;

public class EntityItemTypes {
}
