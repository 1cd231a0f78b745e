// Stand-in for the platform's FlexPanelAp.
package kd.bos.metadata.form.container;

public class FlexPanelAp {
}
