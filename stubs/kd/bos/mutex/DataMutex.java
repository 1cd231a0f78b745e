// Stand-in for the platform's DataMutex: the data locks, in memory. A lock taken for a page also holds the page, its session, entity and group, and ends when the page is no longer open. A lock is a field (the object id) of the distributed cache's hash <account>_datalock_<entity>_<group> holding {opkey, userid, lockedTime, client}; the hash <account>_datalock_all_netgroup gives each entity's operation its group; the lock table t_mutex_datalock, shown as the bos_datalock records, lists the locks.
package kd.bos.mutex;

import java.io.Closeable;
import java.io.IOException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;

public class DataMutex implements Closeable {
    public static DataMutex create() {
        return new DataMutex();
    }

    private static DistributeSessionlessCache cache() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(null, null);
    }

    private static String prefix() {
        return RequestContext.get().getAccountId() + "_datalock_";
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> groups(String entityKey) {
        String json = cache().getAll(prefix() + "all_netgroup").get(entityKey);
        return json == null ? new LinkedHashMap<>() : JSON.parseObject(json, LinkedHashMap.class);
    }

    /** Locks an object for an operation of its entity (the way a test or a try takes a lock); false when it is locked already in the group. */
    public boolean require(String entityKey, String operationKey, String groupId, String objId, long userId, String client) {
        String key = prefix() + entityKey + "_" + groupId;
        if (cache().getAll(key).containsKey(objId)) {
            return false;
        }
        Map<String, String> groups = groups(entityKey);
        groups.put(operationKey, groupId);
        cache().put(prefix() + "all_netgroup", entityKey, JSON.toJSONString(groups));
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("opkey", operationKey);
        info.put("userid", userId);
        info.put("lockedTime", System.currentTimeMillis());
        info.put("client", client);
        cache().put(key, objId, JSON.toJSONString(info));
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType("bos_datalock"));
        row.set("objectid", objId);
        row.set("entitykey_id", entityKey);
        row.set("operationkey", operationKey);
        row.set("user_id", userId);
        row.set("createtime", new Date());
        row.set("client", client);
        ORM.save(row);
        DB.execute(DBRoute.basedata, "insert into t_mutex_datalock (fid, fentitykey, foperationkey, fobjectid, fgroupid) values (?, ?, ?, ?, ?)",
                new Object[] {row.getPkValue(), entityKey, operationKey, objId, groupId});
        return true;
    }

    /** Removes a lock from the cache, the lock table and its records. */
    private static void remove(String entityKey, String groupId, String objId) {
        cache().remove(prefix() + entityKey + "_" + groupId, objId);
        Object[] params = {entityKey, groupId, objId};
        List<Long> ids = DB.query(DBRoute.basedata, "select fid from t_mutex_datalock where fentitykey = ? and fgroupid = ? and fobjectid = ?", params,
                (ResultSet rs) -> {
                    List<Long> list = new ArrayList<>();
                    while (rs.next()) {
                        list.add(rs.getLong(1));
                    }
                    return list;
                });
        for (Long id : ids) {
            ORM.delete("bos_datalock", id);
        }
        DB.execute(DBRoute.basedata, "delete from t_mutex_datalock where fentitykey = ? and fgroupid = ? and fobjectid = ?", params);
    }

    /** Releases locks given as {entityKey, operationKey, dataObjId, groupId}: by object id, whether it was held (in the cache) and is now released. */
    public Map<String, Boolean> batchRelease(List<Map<String, Object>> locks) {
        Map<String, Boolean> result = new LinkedHashMap<>();
        for (Map<String, Object> lock : locks) {
            String entityKey = String.valueOf(lock.get("entityKey"));
            String groupId = String.valueOf(lock.get("groupId"));
            String objId = String.valueOf(lock.get("dataObjId"));
            boolean held = cache().getAll(prefix() + entityKey + "_" + groupId).containsKey(objId);
            if (held) {
                remove(entityKey, groupId, objId);
            }
            result.put(objId, held);
        }
        return result;
    }

    /** Removes the lock of an object for an operation, held or not; false when the operation has no group. */
    public boolean forcerelease(String objId, String entityKey, String operationKey) {
        String groupId = groups(entityKey).get(operationKey);
        if (groupId == null) {
            return false;
        }
        remove(entityKey, groupId, objId);
        return true;
    }

    /** The in-memory locks need no refresh. */
    public void refreshLocks() {
    }

    @Override
    public void close() throws IOException {
    }

    /** The holder of a lock (userid, client, GLOBALSESSION, pageid, ...), or an empty map when it is free. */
    public Map<String, String> getLockInfo(String objId, String groupId, String entityKey) {
        String json = cache().getAll(prefix() + entityKey + "_" + groupId).get(objId);
        Map<String, String> info = new LinkedHashMap<>();
        if (json == null) {
            return info;
        }
        for (Map.Entry<String, Object> e : JSON.parseObject(json).entrySet()) {
            info.put(e.getKey(), String.valueOf(e.getValue()));
        }
        if (info.containsKey("pageid") && !kd.bos.mvc.SessionManager.getCurrent().existView(info.get("pageid"))) {
            remove(entityKey, groupId, objId);
            info.clear();
        }
        return info;
    }

    /** Locks an object for a page of the current session, as require does; false when it is locked already in the group. */
    public boolean require(String entityKey, String operationKey, String groupId, String objId, String pageId) {
        getLockInfo(objId, groupId, entityKey);
        RequestContext rc = RequestContext.get();
        if (!require(entityKey, operationKey, groupId, objId, rc.getCurrUserId(), rc.getClient())) {
            return false;
        }
        String key = prefix() + entityKey + "_" + groupId;
        Map<String, Object> info = JSON.parseObject(cache().getAll(key).get(objId));
        info.put("pageid", pageId);
        info.put("GLOBALSESSION", rc.getGlobalSessionId());
        info.put("entitykey", entityKey);
        info.put("groupid", groupId);
        cache().put(key, objId, JSON.toJSONString(info));
        return true;
    }

    /** Hands the lock of an object for an operation to another page, which takes it over (a page opened with the lock's MUTEX_* parameters). */
    public void handOver(String entityKey, String operationKey, String objId, String pageId) {
        String key = prefix() + entityKey + "_" + groups(entityKey).get(operationKey);
        String json = cache().getAll(key).get(objId);
        if (json != null) {
            Map<String, Object> info = JSON.parseObject(json);
            info.put("pageid", pageId);
            cache().put(key, objId, JSON.toJSONString(info));
        }
    }

    /** Releases every lock a page holds. */
    public void releasePage(String pageId) {
        for (String key : cache().keys(prefix())) {
            for (Map.Entry<String, String> lock : cache().getAll(key).entrySet()) {
                Map<String, Object> info = JSON.parseObject(lock.getValue());
                if (pageId.equals(info.get("pageid"))) {
                    remove((String) info.get("entitykey"), (String) info.get("groupid"), lock.getKey());
                }
            }
        }
    }
}
