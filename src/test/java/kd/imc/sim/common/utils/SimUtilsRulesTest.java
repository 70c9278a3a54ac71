/*
 * Checks three utility classes: ApiVerifyUtil's tax rate normalisation, AllEleLqAddressSplitUtil's
 * address split and MathUtils' zero checks on nulls.
 */
package kd.imc.sim.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.imc.bdm.common.util.TaxRateUtil;

/**
 * 税率规范化、乐企地址切分、零值判断的规则
 */
class SimUtilsRulesTest {

    @Test
    void pushedTaxRatesAreNormalisedOnlyWhenTheyAreLegal() {
        // Trailing zeros and spaces are removed and the form kept: "0.130" becomes "0.13", " 1.50%
        // " becomes "1.5%", "6.0" becomes "6"; "abc" comes back unchanged.
        assertEquals("0.13", ApiVerifyUtil.getStandardTaxRateOrOriginalValue("0.130"));
        assertEquals("13%", ApiVerifyUtil.getStandardTaxRateOrOriginalValue("13.00%"));
        assertEquals("1.5%", ApiVerifyUtil.getStandardTaxRateOrOriginalValue(" 1.50% "));
        assertEquals("6", ApiVerifyUtil.getStandardTaxRateOrOriginalValue("6.0"));
        assertEquals("0.12", ApiVerifyUtil.getStandardTaxRateOrOriginalValue("0.12"));
        assertEquals("abc", ApiVerifyUtil.getStandardTaxRateOrOriginalValue("abc"));
        // 百分数、整数写法转小数后都是合法的小数税率
        for (String[] table : new String[][]{ApiVerifyUtil.getPercentTaxRate(), ApiVerifyUtil.getIntTaxRate()}) {
            // Each entry of the percent table and the integer table, converted by
            // TaxRateUtil.okTaxRate, must appear in the float table; the rate is the failure
            // message.
            for (String rate : table) {
                assertTrue(Arrays.asList(ApiVerifyUtil.getFloatTaxRate()).contains(TaxRateUtil.okTaxRate(rate)), rate);
            }
        }
    }

    @Test
    void addressesSplitIntoProvinceCityAreaAndDetail() {
        assertSplit("广东省深圳市南山区科技园1号", "广东省", "深圳市", "南山区", "科技园1号");
        // For this municipality the province and city slots take 北京市 and the district, leaving
        // area empty.
        assertSplit("北京市海淀区中关村大街1号", "北京市", "海淀区", "", "中关村大街1号");
        // 海南省、重庆市下直接设县
        assertSplit("海南省澄迈县老城镇1号", "海南省", "澄迈县", "", "老城镇1号");
        assertSplit("重庆市城口县葛城街道", "重庆市", "城口县", "", "葛城街道");
        // Without a province prefix everything goes to detail and the other parts are empty
        // strings, not null.
        assertSplit("科技园1号", "", "", "", "科技园1号");
    }

    private static void assertSplit(String address, String province, String city, String area, String detail) {
        // The parts are compared as one list in the order province, city, area, detail, with the
        // address as the failure message.
        Map<String, String> parts = AllEleLqAddressSplitUtil.split(address);
        assertEquals(Arrays.asList(province, city, area, detail),
                Arrays.asList(parts.get("province"), parts.get("city"), parts.get("area"), parts.get("detail")), address);
    }

    @Test
    void emptyAmountsCountAsZero() {
        // Null counts as zero for all three checks, so no null check is needed before calling
        // them.
        assertTrue(MathUtils.isZero(null) && MathUtils.isNullOrZero(null) && !MathUtils.isNotZero(null));
        // Any non-zero value counts, including a small negative one such as -0.01.
        assertTrue(MathUtils.isNotZero(new BigDecimal("-0.01")));
    }
}
