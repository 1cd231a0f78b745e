// Stand-in for the platform's UserFavorite.
package kd.bos.entity.userconfig;

public class UserFavorite {
}
