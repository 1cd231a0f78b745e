// Stand-in for the platform's ProductSettingService: the product settings' blacklists; each is what a test has set, empty by default.
package kd.bos.product;

import java.util.ArrayList;
import java.util.List;

public class ProductSettingService {
    private final List<String> formBlackList = new ArrayList<>();

    public List<String> getFormBlackList() {
        return formBlackList;
    }
}
