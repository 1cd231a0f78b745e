// Stand-in for the platform's UserFavoriteDAO.
package kd.bos.userfavorite;

public class UserFavoriteDAO {
}
