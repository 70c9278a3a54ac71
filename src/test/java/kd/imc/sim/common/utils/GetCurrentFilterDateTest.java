/*
 * Checks the start and end dates that dealBillListCurrentFilterDate returns for a list filter
 * value. Null gives the first of the current month at midnight, "24" the first of the month two
 * months back, "10" a Monday at 00:00, a bracketed pair of dates both ends, and an unknown code
 * null instead of a map.
 */
package kd.imc.sim.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.imc.bdm.common.util.DateUtils;

class GetCurrentFilterDateTest {

    @Test
    void filterDates() {
        Date month = GetCurrentFilterDate.dealBillListCurrentFilterDate(null).get("startDate");
        assertEquals(DateUtils.format(new Date(), "yyyy-MM-01 00:00:00"), DateUtils.format(month, "yyyy-MM-dd HH:mm:ss"));

        Calendar calendar = Calendar.getInstance();
        // Two months back from the current month: run in May, the expected start is the first of
        // March, so the span covers three months counting the current one.
        calendar.add(Calendar.MONTH, -2);
        Date threeMonths = GetCurrentFilterDate.dealBillListCurrentFilterDate("24").get("startDate");
        assertEquals(DateUtils.format(calendar.getTime(), "yyyy-MM-01"), DateUtils.format(threeMonths));

        Date week = GetCurrentFilterDate.dealBillListCurrentFilterDate("10").get("startDate");
        // Pattern letter u is the ISO day number, where 1 is Monday, so this checks the start is a
        // Monday at midnight.
        assertEquals("1 00:00", DateUtils.format(week, "u HH:mm"));

        // A bracketed value holds explicit start and end dates, returned under startDate and
        // endDate.
        Map<String, Date> range = GetCurrentFilterDate.dealBillListCurrentFilterDate("[2024-01-01, 2024-01-31]");
        assertEquals("2024-01-01", DateUtils.format(range.get("startDate")));
        assertEquals("2024-01-31", DateUtils.format(range.get("endDate")));
        assertNull(GetCurrentFilterDate.dealBillListCurrentFilterDate("99"));
    }
}
