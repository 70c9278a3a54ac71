/*
 * Drives ReOpenInvoiceHelper.issueReOpenInvoice over a replaced bill and checks what reaches queue
 * imc.sim.sim_queue in region imc. The original bill links to the reopened one through
 * sim_bill_relation with relationtype 1, and the wait invoices hang off the reopened bill through
 * sim_bill_inv_relation. The invoices are grouped by seller tax number and device number, and each
 * group is published as one message listing its order numbers.
 */
package kd.imc.bdm.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MessageQueues;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.sim.common.TestSupport;
import kd.imc.sim.common.helper.ReOpenInvoiceHelper;

class MqPublishUtilsTest {

    @BeforeEach
    void setUp() {
        TestSupport.reset();
    }

    /**
     * Saves a wait invoice (issuestatus 2, issuebillstatus A) whose device number is built from
     * the tax number, so equal tax numbers also share a device. The invoice is linked to
     * reopenBill by a non-deleted relation row.
     */
    private static DynamicObject waitInvoice(DynamicObject reopenBill, String taxNo, String orderNo) {
        DynamicObject invoice = TestSupport.save("sim_vatinvoice", "salertaxno", taxNo, "jqbh", "499" + taxNo,
                "orderno", orderNo, "issuestatus", "2", "issuebillstatus", "A");
        TestSupport.save("sim_bill_inv_relation", "sbillid", reopenBill.getPkValue(), "tbillid", invoice.getPkValue(),
                "ttable", "sim_vatinvoice", "isdelete", "N");
        return invoice;
    }

    @Test
    void reopenedWaitInvoicesArePublishedOneMessagePerSalerAndDevice() {
        // The original bill has status D; the reopened bill at status A is its target under
        // relationtype 1.
        DynamicObject bill = TestSupport.save("sim_original_bill", "billstatus", "D", "billsourcetype", "B");
        DynamicObject reopenBill = TestSupport.save("sim_original_bill", "billstatus", "A", "billsourcetype", "B");
        TestSupport.save("sim_bill_relation", "sbillid", bill.getPkValue(), "tbillid", reopenBill.getPkValue(), "relationtype", "1");
        DynamicObject first = waitInvoice(reopenBill, "T1", "O1");
        waitInvoice(reopenBill, "T1", "O2");
        waitInvoice(reopenBill, "T2", "O3");

        // Only the first invoice is passed, yet the other wait invoices of the reopened bill are
        // published as well.
        ReOpenInvoiceHelper.issueReOpenInvoice(bill, first, new HashMap<>());

        // A set is used because the order of the two group messages is not asserted.
        HashSet<Object> messages = new HashSet<>();
        messages.add(MessageQueues.poll("imc", "imc.sim.sim_queue"));
        messages.add(MessageQueues.poll("imc", "imc.sim.sim_queue"));
        // A third poll returning null proves there were exactly two messages.
        assertNull(MessageQueues.poll("imc", "imc.sim.sim_queue"));
        // T1 carries O1 and O2 in one message; T2 carries O3 alone.
        assertEquals(new HashSet<List<?>>(Arrays.asList(Arrays.asList("O1", "O2"), Arrays.asList("O3"))), messages);
        // The passed invoice is reloaded to check that its bill status moved from A to D.
        assertEquals("D", BusinessDataServiceHelper.loadSingle(first.getPkValue(), "sim_vatinvoice").getString("issuebillstatus"));
    }
}
