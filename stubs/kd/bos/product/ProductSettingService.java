// Stand-in for the platform's ProductSettingService: the product settings' blacklists; each is what a test has set, empty by default.
package kd.bos.product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductSettingService {
    private final List<String> formBlackList = new ArrayList<>();
    private final List<String> appIdBlackList = new ArrayList<>();
    private final List<String> cloudIdBlackList = new ArrayList<>();
    private final Map<String, List<String>> formDisVisitFields = new HashMap<>();
    private final Map<String, List<String>> formDisVistCtls = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> listHideInstructions = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> formHideInstructions = new HashMap<>();

    public List<String> getFormBlackList() {
        return formBlackList;
    }

    public List<String> getAppIdBlackList() {
        return appIdBlackList;
    }

    public List<String> getCloudIdBlackList() {
        return cloudIdBlackList;
    }

    /** The fields of an entity that the product does not let a user reach. */
    public List<String> getFormDisVisitField(String entityId) {
        return formDisVisitFields.computeIfAbsent(entityId, k -> new ArrayList<>());
    }

    /** The controls of a form that the product hides. */
    public List<String> getFormDisVistCtl(String formId) {
        return formDisVistCtls.computeIfAbsent(formId, k -> new ArrayList<>());
    }

    public List<Map<String, Object>> getListHideInstructions(String billFormId) {
        return listHideInstructions.computeIfAbsent(billFormId, k -> new ArrayList<>());
    }

    public List<Map<String, Object>> getFormHideInstructions(String formId) {
        return formHideInstructions.computeIfAbsent(formId, k -> new ArrayList<>());
    }
}
