// Stand-in for the platform's UserService.
package kd.bos.servicehelper.user;

public class UserService {
}
