// Stand-in for the platform's AssistantProp.
package kd.bos.entity.property;

public class AssistantProp {
}
