// Stand-in for the platform's UserFavoriteDAO: the users' favorites, in memory (cleared by the host's reset); a user keeps at most 1000 per form.
package kd.bos.userfavorite;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.entity.userconfig.UserFavorite;
import kd.bos.service.ServiceFactory;

public class UserFavoriteDAO {
    /** The store behind every DAO. */
    public static class Favorites extends ArrayList<UserFavorite> {
        private static final long serialVersionUID = 1L;
    }

    private static final int LIMIT = 1000;

    private static Favorites store() {
        return ServiceFactory.getService(Favorites.class);
    }

    private static List<UserFavorite> of(long userId, String binddingNum) {
        return store().stream().filter(f -> f.getUserId() == userId && Objects.equals(f.getBinddingNum(), binddingNum)).collect(Collectors.toList());
    }

    /** The number of favorites the key's user keeps of the key's form. */
    public int countUserFavorite(UserFavorite key) {
        return of(key.getUserId(), key.getBinddingNum()).size();
    }

    /** Adds the favorites not kept yet, while the user's count (total before adding) stays within the limit; the number added. */
    public int addUserFavorites(List<UserFavorite> favorites, int total) {
        int added = 0;
        for (UserFavorite f : favorites) {
            if (total + added >= LIMIT) {
                break;
            }
            boolean kept = of(f.getUserId(), f.getBinddingNum()).stream().anyMatch(o -> Objects.equals(o.getDataId(), f.getDataId()));
            if (!kept) {
                store().add(f);
                added++;
            }
        }
        return added;
    }

    /** The ids of the records the key's user keeps as favorites of the key's form. */
    public List<String> getUserFavoriteData(UserFavorite key) {
        return of(key.getUserId(), key.getBinddingNum()).stream().map(UserFavorite::getDataId).collect(Collectors.toList());
    }

    public List<UserFavorite> getUserFavorites(long userId, String binddingNum, List<String> dataIds) {
        return of(userId, binddingNum).stream().filter(f -> dataIds.contains(f.getDataId())).collect(Collectors.toList());
    }

    public void removeUserFavorites(List<UserFavorite> favorites) {
        store().removeAll(favorites);
    }
}
