// Stand-in for the platform's UserService: the user service handed to the permission filter; it holds nothing here.
package kd.bos.servicehelper.user;

public class UserService {
}
