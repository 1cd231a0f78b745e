// Stand-in for the platform's EntityTraceHint: hints for a trace span.
package kd.bos.dataentity.trace;

public class EntityTraceHint {
    public static EntityTraceHint getHintDisLinkAPM() {
        return new EntityTraceHint();
    }
}
