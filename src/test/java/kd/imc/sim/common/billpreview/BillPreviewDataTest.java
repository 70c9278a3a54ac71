/*
 * Checks the static formatters that BillPreviewData uses for four fields: the tax rate, the
 * cross-city flag, the address and the red-invoice remark. Each one is called with plain strings
 * and compared to the exact text shown.
 */
package kd.imc.sim.common.billpreview;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * 开票预览的票面格式
 */
class BillPreviewDataTest {

    @Test
    void taxRateFormat() {
        // 0.015 is shown with the reduced-rate prefix, while other rates become plain percentages,
        // with 0 shown as 0%.
        assertEquals("减按1.5%", BillPreviewData.taxRateFormat("0.015"));
        assertEquals("13%", BillPreviewData.taxRateFormat("0.13"));
        assertEquals("6%", BillPreviewData.taxRateFormat("0.06"));
        assertEquals("0%", BillPreviewData.taxRateFormat("0"));
    }

    @Test
    void crossCityAndAddressFormat() {
        assertEquals("是", BillPreviewData.crossCityFormat("1"));
        assertEquals("否", BillPreviewData.crossCityFormat("0"));
        // Any value other than 1, null included, reads as 否.
        assertEquals("否", BillPreviewData.crossCityFormat(null));
        // The province part and the detail part are joined with no separator.
        assertEquals("广东省深圳市南山区科技园", BillPreviewData.addressFormat("广东省深圳市", "南山区科技园"));
    }

    @Test
    void redRemarkFormat() {
        BillPreviewData data = new BillPreviewData();
        data.setInfocode("4403012345678901");
        data.setOriginalinvoicecode("044031900111");
        data.setOriginalinvoiceno("12345678");
        data.setRemark("退货");
        // The remark joins the info-table number, then the original code and number after the 。
        // separator, then a space and the user's remark.
        assertEquals("开具红字发票信息表编号:4403012345678901。对应正数发票代码:044031900111,号码:12345678 退货",
                BillPreviewData.remarkSkFormat(data));
    }
}
