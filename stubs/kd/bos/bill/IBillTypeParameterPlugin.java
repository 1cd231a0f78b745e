// Stand-in for the platform's IBillTypeParameterPlugin.
package kd.bos.bill;

public interface IBillTypeParameterPlugin {
}
