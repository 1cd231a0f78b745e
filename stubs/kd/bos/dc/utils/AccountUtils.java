// Stand-in for the platform's AccountUtils: every account has the stand-in's one database ("kd"), which serves the routes sys and meta.
package kd.bos.dc.utils;

import java.util.List;

import kd.bos.dc.api.model.Account;
import kd.bos.dc.api.model.DBInstance;

public class AccountUtils {
    public static Account getAccountById(String accountId) {
        return new Account(List.of(new DBInstance("sys", "kd"), new DBInstance("meta", "kd")));
    }
}
