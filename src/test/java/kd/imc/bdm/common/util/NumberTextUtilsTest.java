/*
 * Fixes the expected output of small static helpers: decimal checks and conversion, tax-rate
 * normalisation, GBK byte length and cutting, regex validators, random digit strings, hex
 * encoding, and date parsing and formatting. None of them touch the store or the request context,
 * so there is no reset step.
 */
package kd.imc.bdm.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;

class NumberTextUtilsTest {

    @Test
    void decimalRules() {
        // compareZero treats null as zero, and 0.00 counts as zero despite its scale.
        assertTrue(BigDecimalUtil.compareZero(null) && BigDecimalUtil.compareZero(new BigDecimal("0.00")));
        assertFalse(BigDecimalUtil.greaterZero(new BigDecimal("-0.01")));
        assertTrue(BigDecimalUtil.isNumber("-12.5") && !BigDecimalUtil.isNumber("1a") && !BigDecimalUtil.isNumber(""));
        assertEquals(123L, BigDecimalUtil.transDecimal("123").longValue());
        // Null converts to BigDecimal.ZERO rather than null.
        assertEquals(BigDecimal.ZERO, BigDecimalUtil.transDecimal(null));
        // okTaxRate turns percent text into a decimal string: 13% gives 0.13 and 1.5% gives 0.015.
        assertEquals("0.13", TaxRateUtil.okTaxRate("13%"));
        assertEquals("0.015", TaxRateUtil.okTaxRate("1.5%"));
        // A bare 9 is also read as a percent (0.09), while 0 and values already below one, such as
        // 0.06, pass through unchanged.
        assertEquals("0.09", TaxRateUtil.okTaxRate("9"));
        assertEquals("0", TaxRateUtil.okTaxRate("0"));
        assertEquals("0.06", TaxRateUtil.okTaxRate("0.06"));
    }

    @Test
    void gbkAndFormats() {
        // Each CJK character counts as two GBK bytes: 2 + 2 × 2 = 6.
        assertEquals(6, GBKUtils.getGBKLength("ab税号"));
        assertEquals("ab税", GBKUtils.cutGBKString("ab税号", 4));
        // Cutting never splits a character: limits 4 and 5 both stop after the first CJK
        // character, since the second one needs bytes 5 and 6.
        assertEquals("ab税", GBKUtils.cutGBKString("ab税号", 5));
        assertTrue(RegexUtil.isEmail("a.b@kingdee.com") && !RegexUtil.isEmail("a@b"));
        // Lower-case letters fail the tax-number pattern.
        assertTrue(RegexUtil.isNsrsbh("91110000MA01ABCD2X", false) && !RegexUtil.isNsrsbh("91110000ma01", false));
        // With the second argument true, an empty tax number passes.
        assertTrue(RegexUtil.isNsrsbh("", true));
        // With these flags all 12 characters are digits, so stripping non-digits leaves the length
        // at 12.
        assertEquals(12, RandomString.nextString(12, true, false).replaceAll("\\D", "").length());
        // byte2hex writes upper-case hex, two characters per byte.
        assertEquals("504B", EncrypteUtil.byte2hex(new byte[]{0x50, 0x4B}));
    }

    @Test
    void dates() {
        Date date = DateUtils.stringToDate("2024-03-05 10:20:30");
        assertEquals("20240305", DateUtils.format(date, "yyyyMMdd"));
        assertEquals("2024-03-06", DateUtils.format(DateUtils.addDay(date, 1)));
        // handleDate accepts epoch milliseconds as text and returns an equal Date.
        assertEquals(date, DateUtils.handleDate(String.valueOf(date.getTime())));
        assertEquals(DateUtils.stringToDate("20240305"), DateUtils.trunc(date));
        // isNullOrStartOfDay holds only at midnight, so the truncated value passes and the one
        // with 10:20:30 does not.
        assertTrue(DateUtils.isNullOrStartOfDay(DateUtils.trunc(date)) && !DateUtils.isNullOrStartOfDay(date));
        // A March date maps to the first of January of the same year.
        assertEquals("2024-01-01", DateUtils.format(DateUtils.getFirstDateOfThreeMonth(date)));
        assertNull(DateUtils.stringToDate("", "yyyy-MM-dd"));
        assertEquals("", DateUtils.format(null));
        // Empty input with an explicit pattern gives null above, but slash-separated input to the
        // default parser throws KDBizException.
        assertThrows(KDBizException.class, () -> DateUtils.stringToDate("2024/3/5"));
    }
}
