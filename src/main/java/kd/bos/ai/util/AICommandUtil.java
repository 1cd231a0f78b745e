package kd.bos.ai.util;

import kd.bos.ai.model.CommandModel;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.dataentity.serialization.SerializationUtils;

/**
 * Sends commands to client sessions: a command is kept, as JSON, in the shared "ai_command" cache under the session id,
 * where the session's client picks it up.
 */
public class AICommandUtil {
    private static final String TYPE = "ai_command";

    /**
     * Stores the command as given, whatever its type, under the session id the client reads it by.
     */
    public static void sendOpenMenuCommand(String sessionId, CommandModel command) {
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(null, new DistributeCacheHAPolicy(true, true))
                .put(TYPE, sessionId, SerializationUtils.toJsonString(command));
    }
}
