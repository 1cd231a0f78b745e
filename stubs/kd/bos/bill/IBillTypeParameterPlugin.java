// Stand-in for the platform's IBillTypeParameterPlugin: a plug-in of a bill type's parameter form that checks the parameters before the bill type is saved.
package kd.bos.bill;

public interface IBillTypeParameterPlugin {
    boolean check(StringBuilder message);
}
