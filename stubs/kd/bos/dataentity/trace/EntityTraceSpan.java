// Stand-in for the platform's EntityTraceSpan: a trace span; the stand-in traces nothing.
package kd.bos.dataentity.trace;

public class EntityTraceSpan implements AutoCloseable {
    public EntityTraceSpan addTag(String key, String value) {
        return this;
    }

    public EntityTraceSpan addLocaleTag(String key, Object value) {
        return this;
    }

    @Override
    public void close() {
    }

    public boolean isRealtime() {
        return false;
    }
}
