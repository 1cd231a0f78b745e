/*
 * Tests the "kflow" operation, which runs a flow deployed through IFlowService. param builds a
 * flow parameter with a value type and binds it to an entity. The first test shows that, of the
 * View parameters, only the first one bound to the bill entity receives the view. The second test
 * shows two outcomes. A failed flow throws a RuntimeException naming the flow's number and its
 * status code. A flow deployed without a handler is shown as disabled.
 */
package kd.bos.form.operate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.kflow.api.FlowParam;
import kd.bos.kflow.api.IFlowService;
import kd.bos.kflow.api.ServiceResult;
import kd.bos.kflow.api.enums.ValueType;
import kd.bos.mvc.bill.BillView;

class KFlowOpTest extends OpHostTest {
    static FlowParam param(String name, ValueType type, String entity) {
        // The value starts as null. The run checked below finds the view in it.
        FlowParam p = new FlowParam(name, type, null);
        p.setEntityTypeName(entity);
        return p;
    }

    @Test
    void theFlowRunsWithTheViewAsItsFirstViewParameterOfTheEntity() {
        List<Map<String, FlowParam>> runs = new ArrayList<>();
        // There are three View parameters: one bound to bos_org and two bound to BILL. The run
        // receives only "bill", the first BILL one, so "other" and "again" are left out.
        kd.bos.service.ServiceFactory.getService(IFlowService.class).deploy("9001", "ref_notify", List.of(param("other", ValueType.View, "bos_org"), param("bill", ValueType.View, BILL),
                param("again", ValueType.View, BILL)), r -> {
                    runs.add(r);
                    // A successful result lets the operation finish normally.
                    return new ServiceResult(true, null, null, null);
                });
        BillView view = openBill(null, OperationStatus.ADDNEW);
        view.invokeOperation("kflow");
        assertEquals(1, runs.size());
        assertEquals(List.of("bill"), new ArrayList<>(runs.get(0).keySet()));
        assertSame(view, runs.get(0).get("bill").getValue());
    }

    @Test
    void aFailedFlowThrowsWithItsNumberAndADisabledFlowIsOnlyShown() {
        // The seeded instance id matches the deployed id 9001, so the error message can carry its
        // number KF-NOTIFY.
        seed("kf_instance", "id", 9001L, "number", "KF-NOTIFY");
        List<FlowParam> params = List.of(param("bill", ValueType.View, BILL));
        // The handler fails with status code 500, so the operation throws.
        kd.bos.service.ServiceFactory.getService(IFlowService.class).deploy("9001", "ref_notify", params, r -> new ServiceResult(false, "500", "boom", null));
        BillView view = openBill(null, OperationStatus.ADDNEW);
        RuntimeException e = assertThrows(RuntimeException.class, () -> view.invokeOperation("kflow"));
        assertEquals(true, e.getMessage().startsWith("K流编码:KF-NOTIFY"));
        assertEquals(true, e.getMessage().contains("状态码:500"));

        // The flow is deployed again with a null handler. The operation then shows an error
        // notification instead of throwing.
        kd.bos.service.ServiceFactory.getService(IFlowService.class).deploy("9001", "ref_notify", params, null);
        view.invokeOperation("kflow");
        assertEquals("该操作引用的K流被禁用，请检查K流管理。", view.lastShown("showErrorNotification"));
    }
}
