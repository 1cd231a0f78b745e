package kd.bos;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Starts every test on an empty stand-in host. */
public abstract class HostTest {
    /**
     * Clears the host before each test, so sessions and records seeded by one test don't reach the
     * next.
     */
    @BeforeEach
    void resetHost() {
        SessionManager.reset();
    }

    protected static FormView open(FormShowParameter parameter) {
        return (FormView) SessionManager.open(parameter);
    }

    protected static FormView open(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return open(parameter);
    }

    /** Saves a record of the entity with the given field values (name, value, name, value, ...). */
    protected static DynamicObject seed(String entity, Object... values) {
        DynamicObject obj = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        // Values come in name-value pairs; an odd count fails at the last name, and every name
        // must be a String.
        for (int i = 0; i < values.length; i += 2) {
            obj.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {obj});
        return obj;
    }
}
