/*
 * Checks BotpHelper's merge keys, how it rolls a bill's issued values into the combine fields, and
 * its bill lookup by invoice order number. The records are built with newDynamicObject or seeded
 * through TestSupport, which is reset before each test.
 */
package kd.imc.bdm.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.model.BaseInvoice;
import kd.imc.sim.common.TestSupport;

class BotpHelperTest {

    @BeforeEach
    void setUp() {
        TestSupport.reset();
    }

    @Test
    void mergeKeys() {
        DynamicObject invoice = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
        invoice.set("invoicecode", "044001900111");
        invoice.set("invoiceno", "12345678");
        // The key is invoicecode followed directly by invoiceno. Passing true adds the suffix
        // "_invalid".
        assertEquals("04400190011112345678", BotpHelper.getMergeKey(invoice, false));
        assertEquals("04400190011112345678_invalid", BotpHelper.getMergeKey(invoice, true));
        assertEquals("12345678_B01", BotpHelper.getFillInMergeKey("12345678", "B01"));
        // An empty second part drops the underscore and returns the number alone.
        assertEquals("12345678", BotpHelper.getFillInMergeKey("12345678", ""));
    }

    @Test
    void combineDataOfClosedBill() {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("sim_original_bill");
        bill.set("hsbz", "1");
        bill.set("fromcurr", TestSupport.save("bd_currency", "number", "USD"));
        DynamicObject item = bill.getDynamicObjectCollection("sim_original_bill_item").addNew();
        item.set("issuedamount", new BigDecimal("100"));
        item.set("issuedtotaltaxamount", new BigDecimal("113"));
        item.set("fromissuedtaxamount", new BigDecimal("16"));
        item.set("issuednum", new BigDecimal("4"));
        item.set("modelnumrate", new BigDecimal("2"));
        // Fills each item's combine fields from its issued fields on a bill with hsbz "1" and a
        // USD source currency.
        BotpHelper.calBillCombineData(bill);
        assertEquals(new BigDecimal("113"), item.getBigDecimal("combinelocalamount"));
        assertEquals(new BigDecimal("16"), item.getBigDecimal("combineamount"));
        // combinenum is issuednum divided by modelnumrate, so 4 / 2 = 2. compareTo is used so that
        // scale does not matter.
        assertEquals(0, new BigDecimal("2").compareTo(item.getBigDecimal("combinenum")));
    }

    @Test
    void billExistsForInvoiceOrderNo() {
        DynamicObject invoice = TestSupport.save("sim_vatinvoice", "orderno", "ORD001");
        BaseInvoice red = new BaseInvoice();
        red.setOrderno("ORD001");
        // Without a relation row, the order number finds no bill.
        assertFalse(BotpHelper.isExistBillByInvoiceOrderNo(red));
        // A live relation (isdelete "N") whose tbillid is the invoice with that order number makes
        // the lookup succeed.
        TestSupport.save("sim_bill_inv_relation", "tbillid", invoice.getPkValue(), "sbillid", 1L, "isdelete", "N");
        assertTrue(BotpHelper.isExistBillByInvoiceOrderNo(red));
    }
}
