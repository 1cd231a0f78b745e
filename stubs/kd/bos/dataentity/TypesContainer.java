// Stand-in for the platform's TypesContainer.
package kd.bos.dataentity;

public class TypesContainer {
}
