/*
 * Builds the JSON issuing request for the tax-control component from a pending invoice: header
 * fields and totals go into one object, each item line becomes an entry in its items array, and
 * the whole is wrapped in a ComponentRequest with the issue operation type and the invoice's
 * terminal number. Amounts are formatted to 2 decimals, quantities and unit prices to at most 8,
 * and a non-zero deduction switches the taxing method and adds the deduction to line tax codes.
 */
package kd.imc.sim.common.helper.issueinvoice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.dto.ComponentRequest;
import kd.imc.sim.common.dto.ComponentTaxCodeDTO;
import kd.imc.sim.common.helper.RedInfoHelper;
import kd.imc.sim.common.utils.MathUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 开票报文构建
 */
public class BuildInvoiceHelper {

    /** 税控组件开票操作类型 */
    private static final String ISSUE_CZLX = "1";

    /**
     * 税控组件开票请求 {czlx:1, sjd:发票头和明细, hxbzdh:终端号}
     *
     * @param invoice 待开发票 sim_vatinvoice
     * @param orderNo 发票请求流水号
     */
    public static String buildComponentData(DynamicObject invoice, String orderNo) {
        BigDecimal deduction = invoice.getBigDecimal("deduction");
        // A null or zero deduction means ordinary taxing; any other value makes this a
        // difference-taxed invoice, which drives both zsfs and the per-line kce below.
        boolean isDeduction = !MathUtils.isNullOrZero(deduction);
        JSONObject sjd = new JSONObject();
        sjd.put("fpqqlsh", orderNo);
        sjd.put("kpzl", InvoiceType.getTypeCodeHx(invoice.getString("invoicetype")));
        // 开票类型 0蓝票 1红票
        sjd.put("kplx", invoice.getString("issuetype"));
        sjd.put("tspz", invoice.getString("specialtype"));
        // 征税方式 0普通 2差额
        sjd.put("zsfs", isDeduction ? "2" : "0");
        // An empty or null inventory mark is sent as "0" rather than left blank.
        sjd.put("qdbz", StringUtils.defaultIfEmpty(invoice.getString("inventorymark"), "0"));
        sjd.put("xsf_nsrsbh", invoice.getString("salertaxno"));
        sjd.put("xsf_mc", invoice.getString("salername"));
        sjd.put("xsf_dzdh", invoice.getString("saleraddr"));
        sjd.put("xsf_yhzh", invoice.getString("salerbank"));
        sjd.put("gmf_nsrsbh", invoice.getString("buyertaxno"));
        sjd.put("gmf_mc", invoice.getString("buyername"));
        sjd.put("gmf_dzdh", invoice.getString("buyeraddr"));
        sjd.put("gmf_yhzh", invoice.getString("buyerbank"));
        sjd.put("gmf_sjh", invoice.getString("buyerphone"));
        sjd.put("gmf_dzyx", invoice.getString("buyeremail"));
        sjd.put("kpr", invoice.getString("drawer"));
        sjd.put("skr", invoice.getString("payee"));
        sjd.put("fhr", invoice.getString("reviewer"));
        // 红票：原发票代码号码、红字信息表编号
        sjd.put("yfpdm", invoice.getString("originalinvoicecode"));
        sjd.put("yfphm", invoice.getString("originalinvoiceno"));
        sjd.put("hzxxbbh", invoice.getString("infocode"));
        sjd.put("bz", invoice.getString("remark"));
        // Totals pass through amount(), so a null total is sent as "" and 12.345 goes out as
        // "12.35".
        sjd.put("hjje", amount(invoice.getBigDecimal("invoiceamount")));
        sjd.put("hjse", amount(invoice.getBigDecimal("totaltax")));
        sjd.put("jshj", amount(invoice.getBigDecimal("totalamount")));
        JSONArray items = new JSONArray();
        for (DynamicObject item : invoice.getDynamicObjectCollection("items")) {
            JSONObject xm = new JSONObject();
            // 发票行性质 0正常行 1折扣行 2被折扣行
            xm.put("fphxz", item.getString("rowtype"));
            xm.put("xmmc", item.getString("goodsname"));
            xm.put("ggxh", item.getString("specification"));
            xm.put("xmdw", item.getString("unit"));
            // Quantity and unit price use price(), so a zero quantity is sent as "" rather than
            // "0".
            xm.put("xmsl", price(item.getBigDecimal("num")));
            xm.put("xmdj", price(item.getBigDecimal("unitprice")));
            xm.put("xmje", amount(item.getBigDecimal("amount")));
            xm.put("sl", item.getString("taxrate"));
            xm.put("se", amount(item.getBigDecimal("tax")));
            // Every line is marked as tax-exclusive, matching the net amount and separate tax sent
            // beside it.
            xm.put("hsbz", "0");
            ComponentTaxCodeDTO taxCode = RedInfoHelper.buildComponentTaxCode(item);
            // The same whole-invoice deduction is set on each line whose rowtype is not "1";
            // discount lines get no kce.
            if (isDeduction && !"1".equals(item.getString("rowtype"))) {
                taxCode.setKce(amount(deduction));
            }
            xm.put("taxcode", taxCode);
            items.add(xm);
        }
        sjd.put("items", items);
        return JSON.toJSONString(new ComponentRequest(ISSUE_CZLX, sjd, invoice.getString("terminalno")));
    }

    private static String amount(BigDecimal value) {
        // Rounds HALF_UP to 2 decimals and prints without exponent notation, so 1E+3 becomes
        // "1000.00"; null gives "".
        return value == null ? "" : value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 数量、单价保留8位小数去掉末尾的0，无值时为空
     */
    private static String price(BigDecimal value) {
        // Example: 1.500000004 rounds to 1.50000000, then trailing zeros are stripped to "1.5";
        // toPlainString keeps 100 as "100" after stripping instead of "1E+2".
        return MathUtils.isNullOrZero(value) ? "" : value.setScale(8, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
