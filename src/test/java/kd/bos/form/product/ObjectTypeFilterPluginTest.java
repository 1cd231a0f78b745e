/*
 * Lists bos_objecttype rows by number and checks the filter. The ReportQueryListModel row is left
 * out, while the bill and base form models stay in seed order. Once base_c joins the product form
 * blacklist, the next list shows only bill_a, because each shownNumbers call opens a new list.
 */
package kd.bos.form.product;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.product.ProductSettingService;
import kd.bos.service.ServiceFactory;

class ObjectTypeFilterPluginTest extends HostTest {
    private static List<String> shownNumbers() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("bos_objecttype");
        ListView list = (ListView) open(parameter);
        return list.getListRows().stream().map(r -> r.getNumber()).toList();
    }

    @Test
    void reportQueriesAndBlacklistedFormsAreLeftOut() {
        seed("bos_objecttype", "number", "bill_a", "modeltype", "BillFormModel");
        seed("bos_objecttype", "number", "query_b", "modeltype", "ReportQueryListModel");
        seed("bos_objecttype", "number", "base_c", "modeltype", "BaseFormModel");
        assertEquals(List.of("bill_a", "base_c"), shownNumbers());

        ServiceFactory.getService(ProductSettingService.class).getFormBlackList().add("base_c");
        assertEquals(List.of("bill_a"), shownNumbers());
    }
}
