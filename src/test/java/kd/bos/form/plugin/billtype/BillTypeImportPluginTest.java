/*
 * Imports one bill type row at a time through ImportService into bos_billtype and checks the log
 * messages and the records left behind. Each test starts from demo_bill and a seeded default bill
 * type demo_bill_BT. row builds an import row that names its bill form by number; load runs the
 * import with an import type and key fields and returns the log messages, where an empty list
 * means success; numbers lists stored records as number:billform.
 */
package kd.bos.form.plugin.billtype;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.mvc.imports.ImportService;
import kd.bos.orm.ORM;

class BillTypeImportPluginTest extends HostTest {
    @BeforeEach
    void forms() {
        seed("bos_formmeta", "id", "demo_bill", "number", "demo_bill");
        seed("bos_billtype", "number", "demo_bill_BT", "billformid_id", "demo_bill", "isdefault", true);
    }

    private static Map<String, Object> row(String number, String status, boolean isdefault) {
        Map<String, Object> row = new HashMap<>();
        row.put("number", number);
        row.put("status", status);
        row.put("isdefault", isdefault);
        // The bill form is referenced by its number inside a map, and the first test shows the
        // import resolving it to demo_bill.
        row.put("billformid", Collections.singletonMap("number", "demo_bill"));
        return row;
    }

    private static List<String> load(Map<String, Object> row, String importType, String keyFields) {
        Map<String, Object> option = new HashMap<>();
        option.put("importtype", importType);
        // KeyFields is a comma-separated list; the override test feeds it with empty entries, as
        // in number,, and also with isdefault alone.
        option.put("KeyFields", keyFields);
        return ImportService.importData("bos_billtype", Collections.singletonList(row), option).stream().map(ImportLogger.ImportLog::getMessage)
                .collect(Collectors.toList());
    }

    private static List<String> numbers() {
        return ORM.select("bos_billtype", null).stream().map(o -> o.getString("number") + ":" + o.getString("billformid.number"))
                .collect(Collectors.toList());
    }

    @Test
    void aNewBillTypeIsImportedWithItsBillForm() {
        // The imported row is stored beside the seeded record and linked to demo_bill.
        assertTrue(load(row("demo_bill_BT2", "A", false), "new", null).isEmpty());
        assertEquals(Arrays.asList("demo_bill_BT:demo_bill", "demo_bill_BT2:demo_bill"), numbers());
    }

    @Test
    void auditedDuplicateAndSecondDefaultRowsAreRefused() {
        // Each refusal is checked on its own row: status C with a new number, an existing number,
        // and a second default for demo_bill; none of them adds a record.
        assertEquals(Arrays.asList("已审核状态的单据类型不允许导入。"), load(row("demo_bill_BT2", "C", false), "new", null));
        assertEquals(Arrays.asList("单据类型的编码已存在，不允许重复。"), load(row("demo_bill_BT", "A", false), "new", null));
        assertEquals(Arrays.asList("默认单据类型已存在，请更改历史默认单据类型状态再重新导入。"), load(row("demo_bill_BT2", "A", true), "new", null));
        assertEquals(1, numbers().size());
    }

    @Test
    void overrideNewChecksTheNumberOnlyWhenNoRecordMatchesTheKeyFields() {
        // Key fields that match the stored demo_bill_BT make overridenew update it rather than
        // add, so neither the number nor the second default is reported and the count stays 1.
        assertTrue(load(row("demo_bill_BT", "A", true), "overridenew", "number,,").isEmpty());
        assertTrue(load(row("demo_bill_BT", "A", true), "overridenew", "number,billformid").isEmpty());
        assertEquals(1, numbers().size());
        // Keyed on isdefault, the false row matches no record, is handled as new, and its number
        // then collides with the stored one.
        assertEquals(Arrays.asList("单据类型的编码已存在，不允许重复。"), load(row("demo_bill_BT", "A", false), "overridenew", "isdefault"));
    }
}
