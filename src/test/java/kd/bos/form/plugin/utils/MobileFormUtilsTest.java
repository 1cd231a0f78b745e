/*
 * Tests MobileFormUtils against seeded mobile form configs and the tst_order form. A bill has a
 * summary only through configs of its own bill type with status C. The status A config and another
 * bill's config are left out, and a bill whose only config has status B has none. getItems returns
 * keys in a fixed order with their names, and a blank form id gives an empty map.
 */
package kd.bos.form.plugin.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.HostTest;

class MobileFormUtilsTest extends HostTest {
    @Test
    void billSummariesAreTheUsedConfigsOfTheBill() {
        seed("bos_mobileformconfig", "number", "s1", "name", "Summary 1", "billtype", "tst_order", "status", "C");
        seed("bos_mobileformconfig", "number", "s2", "name", "Draft", "billtype", "tst_order", "status", "A");
        seed("bos_mobileformconfig", "number", "s3", "name", "Other bill", "billtype", "other", "status", "C");
        assertTrue(MobileFormUtils.checkHasBillSummary("tst_order"));
        assertEquals(Map.of("s1", "Summary 1"), MobileFormUtils.getBillSummarys("tst_order"));
        seed("bos_mobileformconfig", "number", "s4", "name", "Draft only", "billtype", "draftonly", "status", "B");
        assertFalse(MobileFormUtils.checkHasBillSummary("draftonly"));
    }

    @Test
    void itemsAreTheHeadFieldsAndTheFieldsOfEachEntry() {
        Map<String, String> items = MobileFormUtils.getItems("tst_order");
        // List.copyOf keeps the map's iteration order, so this check needs the keys in exactly
        // this order.
        assertEquals(List.of("billno", "qty", "material", "subentryentity", "serialentity"), List.copyOf(items.keySet()));
        assertEquals("Quantity", items.get("qty"));
        assertEquals("Material", items.get("material"));
        assertTrue(MobileFormUtils.getItems(" ").isEmpty());
    }
}
