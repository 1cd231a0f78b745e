// Stand-in for the platform's EntityTracer: opens trace spans; the stand-in is never in real-time tracing.
package kd.bos.dataentity.trace;

public class EntityTracer {
    public static EntityTraceSpan create(String type, String name) {
        return new EntityTraceSpan();
    }

    public static EntityTraceSpan create(String type, String name, EntityTraceHint hint) {
        return new EntityTraceSpan();
    }

    public static boolean isRealtime() {
        return false;
    }
}
