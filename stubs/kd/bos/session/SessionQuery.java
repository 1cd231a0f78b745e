// Stand-in for the platform's SessionQuery: the signed-in sessions of each user, in memory; signIn is a user signing in.
package kd.bos.session;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.service.ServiceFactory;

public class SessionQuery {
    private final Map<String, List<String>> sessions = new LinkedHashMap<>();

    public static List<String> getUserSessions(String accountId, String userId) {
        return new ArrayList<>(ServiceFactory.getService(SessionQuery.class).sessions.getOrDefault(accountId + "/" + userId, List.of()));
    }

    public static void signIn(String accountId, String userId, String sessionId) {
        ServiceFactory.getService(SessionQuery.class).sessions.computeIfAbsent(accountId + "/" + userId, k -> new ArrayList<>()).add(sessionId);
    }
}
