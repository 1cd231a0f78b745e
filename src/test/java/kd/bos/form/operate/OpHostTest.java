package kd.bos.form.operate;

import kd.bos.HostTest;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;

/** Opens the operation test bill (tst_opbill) and its list. */
public abstract class OpHostTest extends HostTest {
    /**
     * Form id of the test bill; openBill, openList and bill all use it.
     */
    protected static final String BILL = "tst_opbill";

    protected static BillView openBill(Object pk, OperationStatus status) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId(BILL);
        p.setPkId(pk);
        p.setStatus(status);
        // A null pk opens a new bill, so the bill status is set only when a saved one is loaded.
        // VIEW maps to VIEW and every other status maps to EDIT.
        if (pk != null) {
            p.setBillStatus(status == OperationStatus.VIEW ? kd.bos.bill.BillOperationStatus.VIEW : kd.bos.bill.BillOperationStatus.EDIT);
        }
        return (BillView) open(p);
    }

    protected static ListView openList(Object... selectedPks) {
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId(BILL);
        p.getOpenStyle().setShowType(kd.bos.form.ShowType.MainNewTabPage);
        ListView list = (ListView) open(p);
        // Each pk becomes a selected row after the list opens, so the operation under test sees it
        // as the selection.
        for (Object pk : selectedPks) {
            list.getSelectedRows().add(new ListSelectedRow(pk));
        }
        return list;
    }

    /** A saved bill with rows of qty in its entry. */
    protected static DynamicObject bill(String billNo, int... qtys) {
        DynamicObject bill = new DynamicObject(kd.bos.entity.EntityMetadataCache.getDataEntityType(BILL));
        bill.set("billno", billNo);
        bill.set("billstatus", "A");
        // Each qty adds one entry row. With no qtys the bill is saved with an empty entry.
        for (int qty : qtys) {
            bill.getDynamicObjectCollection("entryentity").addNew().set("qty", qty);
        }
        kd.bos.servicehelper.operation.SaveServiceHelper.save(new DynamicObject[] {bill});
        return bill;
    }

    /** The values of a field in the rows of an entry. */
    protected static java.util.List<Object> column(BillView view, String entry, String field) {
        return view.getModel().getEntryEntity(entry).stream().map(r -> r.get(field)).collect(java.util.stream.Collectors.toList());
    }

    /** Rows of the tree entry: a one-letter node at the top, a longer one a child of row 1. */
    protected static void tree(BillView view, String... nodes) {
        for (String node : nodes) {
            // With "a", "b", "b1", "c", row 1 is "b", so "b1" lands under it. This holds only when
            // the second node is meant as the parent.
            int row = node.length() > 1 ? view.getModel().insertEntryRow("treeentry", 1) : view.getModel().createNewEntryRow("treeentry");
            view.getModel().setValue("node", node, row);
        }
    }
}
