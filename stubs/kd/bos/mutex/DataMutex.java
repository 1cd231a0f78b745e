// Stand-in for the platform's DataMutex: the data locks in memory, by record, mutex group and entity. A lock is held by a page, and only while that page is open.
package kd.bos.mutex;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.mvc.SessionManager;

public class DataMutex implements AutoCloseable {
    private static final Map<String, Map<String, String>> LOCKS = new LinkedHashMap<>();

    public static DataMutex create() {
        return new DataMutex();
    }

    private static String key(String objId, String groupId, String entityKey) {
        return entityKey + "|" + groupId + "|" + objId;
    }

    /** The holder of a lock (userid, GLOBALSESSION, client, pageid, billno), or an empty map when it is free. */
    public Map<String, String> getLockInfo(String objId, String groupId, String entityKey) {
        synchronized (LOCKS) {
            Map<String, String> holder = LOCKS.get(key(objId, groupId, entityKey));
            if (holder != null && !SessionManager.getCurrent().existView(holder.get("pageid"))) {
                LOCKS.remove(key(objId, groupId, entityKey));
                holder = null;
            }
            return holder == null ? new HashMap<>() : new HashMap<>(holder);
        }
    }

    /** Takes the lock for a page; true when it was free or already held by that page (or by the same user, when not strict). */
    public static boolean require(String objId, String groupId, String entityKey, boolean isStrict, Map<String, String> holder) {
        synchronized (LOCKS) {
            Map<String, String> current = create().getLockInfo(objId, groupId, entityKey);
            if (!current.isEmpty() && !current.get("pageid").equals(holder.get("pageid"))
                    && (isStrict || !current.get("userid").equals(holder.get("userid")))) {
                return false;
            }
            LOCKS.put(key(objId, groupId, entityKey), new HashMap<>(holder));
            return true;
        }
    }

    public static void release(String objId, String groupId, String entityKey) {
        synchronized (LOCKS) {
            LOCKS.remove(key(objId, groupId, entityKey));
        }
    }

    /** Releases every lock a page holds. */
    public static void releaseAll(String pageId) {
        synchronized (LOCKS) {
            LOCKS.values().removeIf(h -> pageId.equals(h.get("pageid")));
        }
    }

    public void close() throws IOException {
    }
}
