/*
 * Checks how RelationHelper finds bills and invoices through relation records, and how
 * IssuePolicyHelper manages a use-amount log. A red invoice is traced through its red info to a
 * relation, a match flag and the blue invoice's system source. An invalid bill is traced through a
 * bill relation to its reopen bill and that bill's unissued invoices. The use-amount log is
 * followed from creation through issue success to deletion.
 */
package kd.imc.bdm.common.helper;

import static kd.imc.sim.common.TestSupport.ORG_ID;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.sim.common.TestSupport;

class RelationHelperTest {

    @BeforeEach
    void setUp() {
        TestSupport.reset();
    }

    @Test
    void redInvoiceWithoutOwnRelationUsesItsRedInfoForRelationMatchAndSource() {
        // The blue invoice whose code and number the red info points to; its systemsource is what
        // the red invoice reports.
        TestSupport.save("sim_vatinvoice", "invoicecode", "044031900111", "invoiceno", "12345678", "systemsource", "ERP1");
        DynamicObject redInfo = TestSupport.save("sim_red_info", "infocode", "4403012312000123", "org", ORG_ID,
                "applicant", "1", "infosource", "10", "originalinvoicecode", "044031900111", "originalinvoiceno", "12345678");
        // The relation hangs on the red info's pk, not on the red invoice, so the lookup must go
        // through infocode.
        TestSupport.save("sim_bill_inv_relation", "sbillid", 7L, "tbillid", redInfo.getPkValue(), "isdelete", "N");
        DynamicObject redInvoice = TestSupport.save("sim_vatinvoice", "invoicetype", "004", "infocode", "4403012312000123",
                "orgid", ORG_ID, "invoiceamount", new BigDecimal("-100"));

        DynamicObject[] relations = RelationHelper.getRelationByInvoice(redInvoice);
        assertEquals(1, relations.length);
        assertEquals(7L, relations[0].getLong("sbillid"));
        // With applicant "1" and infosource "10", the invoice is treated as coming from a red
        // match and reports ERP1.
        assertTrue(RelationHelper.getInvoiceMatchVo(redInvoice).isFromRedMatchBill());
        assertEquals("ERP1", RelationHelper.getSystemSourceFromBuyerDownloadRedInfo(redInvoice));

        redInfo.set("applicant", "0");
        redInfo.set("infosource", "2");
        // Saving applicant "0" and infosource "2" makes the same lookups return false and an empty
        // string.
        SaveServiceHelper.save(new DynamicObject[]{redInfo});
        assertFalse(RelationHelper.getInvoiceMatchVo(redInvoice).isFromRedMatchBill());
        assertEquals("", RelationHelper.getSystemSourceFromBuyerDownloadRedInfo(redInvoice));
    }

    @Test
    void reopenBillAndItsUnissuedInvoicesAreFoundThroughTheRelations() {
        DynamicObject invalidBill = TestSupport.save("sim_original_bill", "billno", "OB-1");
        DynamicObject reopenBill = TestSupport.save("sim_original_bill", "billno", "OB-2");
        // Relation type "1" links the invalid bill (source) to its reopen bill (target).
        TestSupport.save("sim_bill_relation", "sbillid", invalidBill.getPkValue(), "tbillid", reopenBill.getPkValue(), "relationtype", "1");
        DynamicObject waitInvoice = TestSupport.save("sim_vatinvoice", "orderno", "W1", "issuestatus", "");
        DynamicObject issuedInvoice = TestSupport.save("sim_vatinvoice", "orderno", "W2", "issuestatus", "0");
        for (DynamicObject invoice : new DynamicObject[]{waitInvoice, issuedInvoice}) {
            TestSupport.save("sim_bill_inv_relation", "sbillid", reopenBill.getPkValue(), "tbillid", invoice.getPkValue(),
                    "ttable", "sim_vatinvoice", "isdelete", "N");
        }

        DynamicObject[] reopenBills = RelationHelper.queryReopenBills(invalidBill);
        assertEquals(1, reopenBills.length);
        assertEquals("OB-2", reopenBills[0].getString("billno"));
        // Only invoices whose issuestatus is empty count as waiting; W2, at "0", is left out.
        DynamicObject[] waitInvoices = RelationHelper.queryRelateWaitInvoice(reopenBills[0]);
        assertEquals(1, waitInvoices.length);
        assertEquals("W1", waitInvoices[0].getString("orderno"));
    }

    @Test
    void useAmountLogFollowsTheInvoiceFromIssueToVoid() {
        DynamicObject invoice = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
        invoice.set("orderno", "P1");
        invoice.set("orgid", ORG_ID);
        invoice.set("invoiceamount", new BigDecimal("100"));
        IssuePolicyHelper.makeIssuePolicy(invoice);
        // A second call for the same order number does not add a log, so exactly one remains,
        // holding 100.
        IssuePolicyHelper.makeIssuePolicy(invoice);
        QFilter[] byOrderNo = new QFilter("orderno", "=", "P1").toArray();
        DynamicObject[] logs = BusinessDataServiceHelper.load("bdm_use_amount_log", "issuestatus", byOrderNo);
        assertEquals(1, logs.length);
        assertEquals(0, new BigDecimal("100").compareTo(logs[0].getBigDecimal("invoiceamount")));

        invoice.set("invoiceno", "24440000000000000009");
        // Marks the log issued: its issuestatus becomes "0" and it takes the invoice number.
        IssuePolicyHelper.updateLogIssueSuccess(invoice);
        DynamicObject issued = BusinessDataServiceHelper.loadSingle("bdm_use_amount_log", byOrderNo);
        assertEquals("0", issued.getString("issuestatus"));
        assertEquals("24440000000000000009", issued.getString("invoiceno"));

        // Removes the log for order P1 entirely.
        IssuePolicyHelper.deleteUseAmountLog(invoice);
        assertEquals(0, BusinessDataServiceHelper.load("bdm_use_amount_log", "id", byOrderNo).length);
    }
}
