/*
 * Checks InvoiceType's static lookups: from type code to base code, HX code and Lqpt code, and
 * from description to type code.
 */
package kd.imc.bdm.common.constant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class InvoiceTypeTest {

    @Test
    void lookupsByTypeCode() {
        assertEquals("01", InvoiceType.getBaseCodeByInvoiceTypeCode("004"));
        assertEquals("82", InvoiceType.getBaseCodeByInvoiceTypeCode(InvoiceType.ALL_E_NORMAL.getTypeCode()));
        // Unknown or unmapped codes give null from getBaseCodeByInvoiceTypeCode and
        // getLqptCodeByTypeCode, while getTypeCodeHx turns null into an empty string.
        assertNull(InvoiceType.getBaseCodeByInvoiceTypeCode("999"));
        assertEquals("0", InvoiceType.getTypeCodeHx("004"));
        assertEquals("", InvoiceType.getTypeCodeHx(null));
        assertEquals("01", InvoiceType.getLqptCodeByTypeCode(InvoiceType.ALL_E_SPECIAL.getTypeCode()));
        assertNull(InvoiceType.getLqptCodeByTypeCode("007"));
        assertEquals("026", InvoiceType.getCodeByDesc("电子普通发票"));
        assertEquals("028", InvoiceType.getCodeByDesc("电子专用发票"));
    }
}
