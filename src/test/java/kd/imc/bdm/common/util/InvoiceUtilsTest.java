/*
 * Pins the behaviour of InvoiceUtils helpers. These are invoice-type predicates keyed on type-code
 * strings, form classification from an invoice code, and remark trimming by GBK bytes. Also
 * covered are the volume-invoice PDF setting read from bdm_config, removal of illegal item lines,
 * and a nation lookup from a card type and number. Records come from TestSupport.save into a store
 * cleared before each test, so lookups such as bdm_nation_code only see the rows a test saved
 * itself.
 */
package kd.imc.bdm.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.constant.InvoiceFormsEnum;
import kd.imc.sim.common.TestSupport;

class InvoiceUtilsTest {

    @BeforeEach
    void setUp() {
        TestSupport.reset();
    }

    @Test
    void invoiceTypePredicates() {
        // Only 81 and 82 count for isAllEInvoice here; the next line shows that 83 and 026 are
        // rejected, so widening that code set breaks this test.
        assertTrue(InvoiceUtils.isAllEInvoice("81") && InvoiceUtils.isAllEInvoice("82"));
        assertFalse(InvoiceUtils.isAllEInvoice("83") || InvoiceUtils.isAllEInvoice("026"));
        assertTrue(InvoiceUtils.isSpecialInvoice("004") && InvoiceUtils.isSpecialInvoice("028"));
        assertFalse(InvoiceUtils.isSpecialInvoice("81"));
        assertTrue(InvoiceUtils.isAllESpecialInvoice("81"));
        assertTrue(InvoiceUtils.isNormalInvoice("025") && !InvoiceUtils.isNormalInvoice("82"));
        assertTrue(InvoiceUtils.isPaperInvoice("007") && !InvoiceUtils.isPaperInvoice("026"));
        // isEtcInvoice spans both code families: 026 and 82 pass, 004 does not.
        assertTrue(InvoiceUtils.isEtcInvoice("026") && InvoiceUtils.isEtcInvoice("82") && !InvoiceUtils.isEtcInvoice("004"));
        assertTrue(InvoiceUtils.isUsedCarInvoice("88") && InvoiceUtils.isAllEPapperUsedCarInvoice("88"));
        assertTrue(InvoiceUtils.isAllEVehicleInv("83") && !InvoiceUtils.isAllEPaperVehicleInvoice("83"));
        // 006 is a vehicle invoice but not in the all-electronic vehicle-or-used-car group.
        assertTrue(InvoiceUtils.isVehicleInvoice("006") && !InvoiceUtils.isAllEVehicleOrAllEUsedCar("006"));
        // isRedInfo is decided by the sign of the amount for the same type: -1 with 004 is red, +1
        // is not.
        assertTrue(InvoiceUtils.isRedInfo(new BigDecimal("-1"), "004") && !InvoiceUtils.isRedInfo(BigDecimal.ONE, "004"));
        // isRedConfirmInvoice takes a flag string first: "1" with 82 is true, "0" with 82 is
        // false.
        assertTrue(InvoiceUtils.isRedConfirmInvoice("1", "82") && !InvoiceUtils.isRedConfirmInvoice("0", "82"));
        // An empty type code returns false rather than throwing.
        assertTrue(InvoiceUtils.isExecuteInvoiceRule("007") && !InvoiceUtils.isExecuteInvoiceRule(""));
        assertTrue(InvoiceUtils.isRedReasonDiscount("04"));
        // The ten-character sample code maps to THREEFORMS and the twelve-character one to
        // TWOFORMS, while an empty code falls back to UNKNOWN instead of failing.
        assertEquals(InvoiceFormsEnum.THREEFORMS, InvoiceUtils.getInvoiceFormsType("3100211330"));
        assertEquals(InvoiceFormsEnum.TWOFORMS, InvoiceUtils.getInvoiceFormsType("031001900104"));
        assertEquals(InvoiceFormsEnum.UNKNOWN, InvoiceUtils.getInvoiceFormsType(""));
    }

    @Test
    void remarkCutting() {
        DynamicObject invoice = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
        StringBuilder remark = new StringBuilder("a");
        // One ASCII letter plus 120 CJK characters is 1 + 240 = 241 GBK bytes, well over the
        // remark limit.
        for (int i = 0; i < 120; i++) {
            remark.append("备");
        }
        invoice.set("remark", remark.toString());
        // The remark is trimmed in place on the passed object; nothing is returned.
        InvoiceUtils.cutTaxControlRemark(invoice);
        // 1 + 114 个汉字 = 229 字节，再加一个汉字会超过 230
        assertEquals(115, invoice.getString("remark").length());
        assertEquals(229, GBKUtils.getGBKLength(invoice.getString("remark")));
        // For plain ASCII, a limit of 2 keeps the first two characters.
        assertEquals("ab", InvoiceUtils.cutRemarkChar("abc", 2));
    }

    @Test
    void volumePdfSettingAndIllegalItems() {
        DynamicObject invoice = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
        invoice.set("invoicetype", "025");
        // With no sim_invoice_config row saved, reCreateVolumeInvoicePdf is false for a 025
        // invoice.
        assertFalse(InvoiceUtils.reCreateVolumeInvoicePdf(invoice));
        // Saving volume_invoice_create_pdf with value 1 makes isVolumeInvCreatePdf true for the
        // same invoice.
        TestSupport.save("bdm_config", "configtype", "sim_invoice_config", "configkey", "volume_invoice_create_pdf", "configvalue", "1");
        assertTrue(InvoiceUtils.isVolumeInvCreatePdf(invoice));

        DynamicObjectCollection items = invoice.getDynamicObjectCollection("items");
        items.addNew().set("goodsname", "(详见销货清单)");
        items.addNew().set("goodsname", "");
        items.addNew().set("goodsname", "*电子*键盘");
        // The filter edits the invoice's own item collection, the same object as items above. It
        // drops the list-placeholder line and the blank-name line and leaves only the real goods
        // line.
        InvoiceUtils.filterOneInvoiceIllegalItems(invoice);
        assertEquals(1, items.size());
        assertEquals("*电子*键盘", items.get(0).getString("goodsname"));
    }

    @Test
    void nationFromCard() {
        TestSupport.save("bdm_nation_code", "number", "156", "name", "中国");
        TestSupport.save("bdm_nation_code", "number", "344", "name", "中国香港");
        // The card type code steers the lookup: 201 with this number resolves to the record
        // numbered 156, and 210 resolves to 344.
        assertEquals("156", InvoiceUtils.getNation("201", "110101199001011234").getString("number"));
        assertEquals("344", InvoiceUtils.getNation("210", "H12345678").getString("number"));
        // Type 208 with this number yields null, not an exception.
        assertNull(InvoiceUtils.getNation("208", "E1234"));
    }
}
