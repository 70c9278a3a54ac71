/*
 * Pins down how BuyerNameCampareUtil compares buyer names and how DateUtils builds year bounds and
 * formats dates and months, using fixed and clock-relative expectations.
 */
package kd.imc.sim.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class UtilsTest {

    @Test
    void buyerNamesMatchWithoutThePersonalMark() {
        // Expected equal despite the leading space and the half-width versus full-width brackets.
        assertTrue(BuyerNameCampareUtil.compareBuyerName(" 张三(个人)", "张三（个人）"));
        // Null and the empty string count as the same name.
        assertTrue(BuyerNameCampareUtil.compareBuyerName(null, ""));
        assertFalse(BuyerNameCampareUtil.compareBuyerName("张三", "李四"));
    }

    @Test
    void yearBoundsAndFormats() {
        assertEquals("2020-01-01 00:00:00", DateUtils.getFirstTimeStrByYear("2020"));
        assertEquals("2020-12-31 23:59:59", DateUtils.getLastDateTimeByYear("2020"));
        String nextYear = String.valueOf(LocalDate.now().getYear() + 1);
        // A year after the current one ends today at 23:59:59, not on 31 December.
        assertEquals(LocalDate.now() + " 23:59:59", DateUtils.getLastDateTimeByYear(nextYear));
        assertEquals("2026-03-05", DateUtils.formatDate(new GregorianCalendar(2026, Calendar.MARCH, 5).getTime(),
                DateUtils.FORMATTER_DATE));
        // The month text is yyyy-MM, two months back from now.
        assertEquals(YearMonth.now().minusMonths(2).toString(), DateUtils.getminusMonths(2));
    }
}
