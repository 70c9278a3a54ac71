/*
 * Drives all-electronic invoice issuing end to end through IssueInvoiceService.doIssueInvoice,
 * where the channel follows the equipment type saved for the seller. Each test resets data, starts
 * the server from TestSupport and saves tax class 1090141, then uses channel to link enterprise,
 * org and equipment and invoice to build a standard invoice. Results are checked on the response
 * code and on the sim_vatinvoice and sim_async_issue_invoice records, which share the invoice's
 * order number. The tests cover the RPA channel, both leqi modes, the 200-character remark rule,
 * red invoices issued from a confirm bill, leqi checks on drawer, tax code, rate and risk, and the
 * traveller list of a built request.
 */
package kd.imc.sim.common.service.issueinvoice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.constant.allele.AllEleInterfaceTypeEnum;
import kd.imc.bdm.common.helper.AllEleServiceHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.UUID;
import kd.imc.sim.common.TestSupport;
import kd.imc.sim.common.dto.allele.issue.AllEleIssueRequestDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleIssueResponseDTO;
import kd.imc.sim.common.service.IssueInvoiceService;
import kd.imc.sim.common.service.issueinvoice.impl.AllEleIssueInvoiceImpl;
import standin.server.StandInServer;

class AllEleIssueJobsTest {

    private static final String TAX_NO = "91110108MA01ALLE1X";

    /**
     * The server flags this tax number as a risk taxpayer in the leqi check test, so it is kept
     * apart from TAX_NO.
     */
    private static final String RISK_TAX_NO = "91110108MA01RISK8X";

    /**
     * Kept per test so a test can register extra data, such as a risk taxpayer, on the running
     * server.
     */
    private StandInServer server;

    @BeforeEach
    void setUp() throws Exception {
        TestSupport.reset();
        server = TestSupport.startStandInServer();
        // Every invoice built here uses goods code 1090141, so the tax classification row must
        // exist before any issue.
        TestSupport.save("bdm_taxclasscode", "number", "1090141", "simplename", "办公用品");
    }

    @Test
    void rpaChannelSubmitsTheInvoice() {
        channel(TAX_NO, "12");
        DynamicObject invoice = invoice(TAX_NO, "82");
        // SUBMITED means the invoice was accepted for asynchronous issuing; the pooled invoice and
        // its async record are saved under the same order number.
        assertEquals(ErrorType.SUBMITED.getCode(), IssueInvoiceService.doIssueInvoice(invoice).getErrorCode());
        DynamicObject saved = saved("sim_vatinvoice", invoice.getString("orderno"));
        assertEquals("12", saved.getString("issuesource"));
        // The issue source 12 is copied from the equipment type, since the built invoice sets
        // none.
        assertEquals("3", saved.getString("issuestatus"));
        DynamicObject async = saved("sim_async_issue_invoice", invoice.getString("orderno"));
        assertEquals("rpa", async.getString("issuechannel"));
        // On this channel the async record's government order number is the invoice's own order
        // number.
        assertEquals(invoice.getString("orderno"), async.getString("govorderno"));
    }

    @Test
    void leqiCombinedOrgSubmitsByBatchAndTakesOnlyPlainInvoices() {
        channel(TAX_NO, "14");
        // The combined channel is given a buyer address and bank in addition to the standard
        // fields.
        DynamicObject invoice = fill(invoice(TAX_NO, "81"), "buyeraddr", "上海市浦东新区 021-87654321",
                "buyerbank", "建设银行 3100001");
        assertEquals(ErrorType.SUBMITED.getCode(), IssueInvoiceService.doIssueInvoice(invoice).getErrorCode());
        DynamicObject async = saved("sim_async_issue_invoice", invoice.getString("orderno"));
        assertEquals("lq_combine", async.getString("issuechannel"));
        // Unlike the RPA channel, the combined channel makes its own government order number,
        // starting with LQ.
        assertTrue(async.getString("govorderno").startsWith("LQ"));
        assertEquals("14", saved("sim_vatinvoice", invoice.getString("orderno")).getString("issuesource"));

        // A fresh order number makes the second call a new invoice instead of a repeat of the
        // submitted one; special type E09 is then refused by the combined channel.
        invoice.set("orderno", UUID.next());
        invoice.set("specialtype", "E09");
        assertTrue(IssueInvoiceService.doIssueInvoice(invoice).getErrorMsg().contains("乐企联用暂只支持非特殊票种"));
    }

    @Test
    void remarkOverTwoHundredIsCutOrRefusedAndLeqiPreassignedInvoiceRefused() {
        channel(TAX_NO, "12");
        // Formatting 0 with width 250 and zero padding gives 250 zeros, 50 over the 200-character
        // limit.
        String remark = String.format("%0250d", 0);
        DynamicObject invoice = invoice(TAX_NO, "82");
        invoice.set("remark", remark);
        MsgResponse refused = IssueInvoiceService.doIssueInvoice(invoice);
        assertEquals("9999", refused.getErrorCode());
        assertEquals("备注长度不能超过200个字符", refused.getErrorMsg());

        // With iscutremark set for the org, the same over-long invoice is no longer refused; the
        // stored remark keeps only its first 200 characters.
        TestSupport.save("bdm_system_parameter", "org", TestSupport.ORG_ID, "app", "bdm", "iscutremark", true);
        assertEquals(ErrorType.SUBMITED.getCode(), IssueInvoiceService.doIssueInvoice(invoice).getErrorCode());
        assertEquals(remark.substring(0, 200), saved("sim_vatinvoice", invoice.getString("orderno")).getString("remark"));

        // 已在乐企预赋码的发票不能改用电子税局开具
        DynamicObject preassigned = fill(invoice(TAX_NO, "82"), "issuesource", "13", "invoiceno", "26112000000000000001");
        // The refusal is read from issue source "13" together with an invoice number already set,
        // while the seller's equipment is still of type 12.
        assertTrue(IssueInvoiceService.doIssueInvoice(preassigned).getErrorMsg().contains("已使用乐企通道进行发票预赋码"));
    }

    @Test
    void redInvoiceIsIssuedFromItsConfirmBillWithTheBlueExtraItems() {
        channel(TAX_NO, "12");
        DynamicObject blue = invoice(TAX_NO, "82");
        // The blue invoice is only submitted here; its number is not in the response and has to be
        // queried below.
        IssueInvoiceService.doIssueInvoice(blue);
        // 异步查询开票结果后，蓝票带号码及附加要素入池
        AllEleIssueRequestDTO query = new AllEleIssueRequestDTO();
        query.setSerialNo(blue.getString("orderno"));
        query.setRequest_path(AllEleInterfaceTypeEnum.QUERY_INVOICE_BY_ORDERNO.getRequestPath());
        // The blue number is fetched from the server by order number and written onto the pooled
        // record, because the red invoice refers to the blue one by this number.
        String blueNo = AllEleServiceHelper.doPost(TAX_NO, query, AllEleIssueResponseDTO.class).getData().getInvoiceNo();
        DynamicObject pooled = saved("sim_vatinvoice", blue.getString("orderno"));
        pooled.set("invoiceno", blueNo);
        // This extra item on the blue invoice is expected to be copied onto the red invoice issued
        // from it.
        fill(pooled.getDynamicObjectCollection("extra").addNew(), "extrainfoname", "项目", "extrainfotype", "0",
                "extrainfovalue", "一期");
        SaveServiceHelper.save(new DynamicObject[]{pooled});

        DynamicObject red = red(blueNo);
        // Before any confirm bill is saved, the red invoice is refused outright.
        assertEquals("红字确认单不存在", IssueInvoiceService.doIssueInvoice(red).getErrorMsg());
        // The bill number HZ0001 matches the infocode that red() sets, which links the red invoice
        // to this bill.
        DynamicObject confirmBill = TestSupport.save("sim_red_confirm_bill", "number", "HZ0001", "org", TestSupport.ORG_ID,
                "govuuid", "G-0001", "uploaddate", new Date());
        // 税局拒绝时返回其错误码和描述
        MsgResponse unknownBlue = IssueInvoiceService.doIssueInvoice(red("26111000009999999999"));
        assertEquals("9999", unknownBlue.getErrorCode());
        assertTrue(unknownBlue.getErrorMsg().startsWith("原蓝字发票"), unknownBlue.getErrorMsg());

        assertEquals(ErrorType.SUBMITED.getCode(), IssueInvoiceService.doIssueInvoice(red).getErrorCode());
        // doIssueInvoice updates the stored confirm bill, not this in-memory copy, so it is
        // reloaded before its status is read.
        confirmBill = BusinessDataServiceHelper.loadSingle(confirmBill.getPkValue(), "sim_red_confirm_bill");
        assertEquals("3", confirmBill.getString("issuestatus"));
        DynamicObject savedRed = saved("sim_vatinvoice", red.getString("orderno"));
        assertEquals("一期", savedRed.getDynamicObjectCollection("extra").get(0).getString("extrainfovalue"));
        assertEquals("rpa", saved("sim_async_issue_invoice", red.getString("orderno")).getString("issuechannel"));
    }

    @Test
    void leqiDirectPlatformUploadsTheInvoiceWithAnAppliedNumber() {
        channel(TAX_NO, "13");
        // Leqi direct issuing needs the goods code in the leqi code table and the seller's 0.13
        // rate with cszt "0"; the next test shows cszt "1" makes the rate count as disabled.
        TestSupport.save("bdm_lqpt_spbm", "number", "1090141", "sfhzx", "N");
        TestSupport.save("bdm_lqpt_sl", "nsrsbh", TAX_NO, "slzsl", new BigDecimal("0.13"), "cszt", "0");
        DynamicObject invoice = invoice(TAX_NO, "82");
        MsgResponse response = IssueInvoiceService.doIssueInvoice(invoice);
        assertEquals(ErrorType.SUBMITED.getCode(), response.getErrorCode(), response.getErrorMsg());
        DynamicObject saved = saved("sim_vatinvoice", invoice.getString("orderno"));
        // The invoice number is assigned at submission on this channel; it is returned in the
        // response data and stored on the pooled invoice.
        assertEquals(JSON.parseObject(response.getRespData()).getString("invoiceno"), saved.getString("invoiceno"));
        assertEquals("13", saved.getString("issuesource"));
        DynamicObject async = saved("sim_async_issue_invoice", invoice.getString("orderno"));
        assertEquals("lqpt", async.getString("issuechannel"));
        assertEquals(saved.getString("govorderno"), async.getString("govorderno"));
        // Here the government order number is an 18-digit string, held the same on both records.
        assertTrue(async.getString("govorderno").matches("\\d{18}"), async.getString("govorderno"));
    }

    @Test
    void leqiDirectChecksDrawerTaxCodeRateAndRiskTaxpayer() {
        channel(TAX_NO, "13");
        DynamicObject invoice = invoice(TAX_NO, "82");
        // The checks fail one at a time: empty drawer, then unknown tax code, then disabled rate;
        // each call reuses this invoice after the previous cause is removed.
        invoice.set("drawer", "");
        assertTrue(IssueInvoiceService.doIssueInvoice(invoice).getErrorMsg().contains("开票人不能为空!"));
        invoice.set("drawer", "张三");
        assertTrue(IssueInvoiceService.doIssueInvoice(invoice).getErrorMsg().contains("税收分类编码：【1090141】不存在"));
        TestSupport.save("bdm_lqpt_spbm", "number", "1090141", "sfhzx", "N");
        TestSupport.save("bdm_lqpt_sl", "nsrsbh", TAX_NO, "slzsl", new BigDecimal("0.13"), "cszt", "1");
        assertTrue(IssueInvoiceService.doIssueInvoice(invoice).getErrorMsg().contains("税率：【0.13】已停用"));
        // 配置关闭乐企税率、税收分类编码校验
        TestSupport.save("bdm_config", "configtype", "bdm_lqpt", "configkey", "taxcheck", "configvalue", "1");
        // With taxcheck set to "1", the disabled rate saved above no longer blocks submission.
        assertEquals(ErrorType.SUBMITED.getCode(), IssueInvoiceService.doIssueInvoice(invoice).getErrorCode());

        channel(RISK_TAX_NO, "13");
        // The risk status comes from the server, so the refusal depends on this registration, not
        // on any saved record.
        server.addRiskTaxpayer(RISK_TAX_NO);
        assertTrue(IssueInvoiceService.doIssueInvoice(invoice(RISK_TAX_NO, "82")).getErrorMsg().contains("风险纳税人"));
    }

    @Test
    void travelInvoiceCarriesItsTravelers() {
        // buildIssueInvoide is called directly, so no channel or equipment has to be saved.
        DynamicObject invoice = invoice(TAX_NO, "82");
        invoice.set("specialtype", "E09");
        fill(invoice.getDynamicObjectCollection("travelers").addNew(), "traveler", "李四", "travelercardtype", "201",
                "travelercardno", "110101199001011234", "traveldate", new Date(0), "travelertransporttype", "1");
        AllEleIssueRequestDTO request = AllEleIssueInvoiceImpl.buildIssueInvoide(invoice);
        // Special type E09 gives business type "09" in the request.
        assertEquals("09", request.getBusinessType());
        // new Date(0) is the epoch instant and is expected to be written as 1970-01-01.
        assertEquals("1970-01-01", request.getTravelerList().get(0).getTravelDate());
        assertEquals("李四", request.getTravelerList().get(0).getTraveler());
    }

    /**
     * Both sim_vatinvoice and sim_async_issue_invoice are keyed here by order number, so one
     * helper loads either.
     */
    private static DynamicObject saved(String entity, String orderNo) {
        return BusinessDataServiceHelper.loadSingle(entity, new QFilter("orderno", "=", orderNo).toArray());
    }

    /** 销方企业、组织及其数电通道设备（12 电子税局，13 乐企直连，14 乐企联用） */
    private static void channel(String taxNo, String equipmentType) {
        // Three linked records: the enterprise by tax number, org ORG_ID pointing at it, and
        // equipment "QD" plus the tax number with the given type.
        DynamicObject enterprise = TestSupport.save("bdm_enterprise_baseinfo", "number", taxNo, "name", "销方公司");
        TestSupport.save("bdm_org", "id", TestSupport.ORG_ID, "epinfo", enterprise);
        TestSupport.save("bdm_tax_equipment", "equipmentno", "QD" + taxNo, "equipmenttype", equipmentType,
                "epinfo", enterprise);
    }

    /**
     * Builds a red copy of the standard invoice: issue type "1", infocode HZ0001 matching the
     * confirm bill, a blank original code and the blue number as original number.
     */
    private static DynamicObject red(String blueNo) {
        DynamicObject red = fill(invoice(TAX_NO, "82"), "issuetype", "1", "infocode", "HZ0001",
                "originalinvoicecode", "", "originalinvoiceno", blueNo);
        // Header amounts change sign: 100, 13 and 113 become -100, -13 and -113.
        for (String field : new String[]{"invoiceamount", "totaltax", "totalamount"}) {
            red.set(field, red.getBigDecimal(field).negate());
        }
        // On the one item, num 2 becomes -2 and amount, tax and tax amount change sign too, while
        // unit price stays 50.
        DynamicObject item = red.getDynamicObjectCollection("items").get(0);
        for (String field : new String[]{"num", "amount", "tax", "taxamount"}) {
            item.set(field, item.getBigDecimal(field).negate());
        }
        return red;
    }

    /**
     * Each call gets a new order number, so every built invoice is a separate submission; its
     * amounts agree, 2 × 50 = 100 plus 13% tax = 13, total 113.
     */
    private static DynamicObject invoice(String taxNo, String invoiceType) {
        DynamicObject invoice = fill(BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice"), "orderno", UUID.next(),
                "orgid", TestSupport.ORG_ID, "invoicetype", invoiceType, "issuetype", "0", "specialtype", "00",
                "salertaxno", taxNo, "salername", "销方公司", "saleraddr", "北京市海淀区 010-12345678",
                "salerbank", "工商银行 0200001", "buyername", "购方公司", "buyertaxno", "91110108MA01BUYR2X",
                "buyeremail", "buyer@example.com", "drawer", "张三", "deduction", BigDecimal.ZERO,
                "invoiceamount", new BigDecimal("100"), "totaltax", new BigDecimal("13"), "totalamount", new BigDecimal("113"));
        fill(invoice.getDynamicObjectCollection("items").addNew(), "rowtype", "0", "goodsname", "办公用品",
                "goodscode", "1090141", "num", new BigDecimal("2"), "unitprice", new BigDecimal("50"),
                "amount", new BigDecimal("100"), "taxrate", "0.13", "tax", new BigDecimal("13"),
                "taxamount", new BigDecimal("113"));
        return invoice;
    }

    /**
     * Sets fields from name and value pairs; the names must be Strings, and an odd count throws
     * ArrayIndexOutOfBoundsException when nameValues[i + 1] is read.
     */
    private static DynamicObject fill(DynamicObject object, Object... nameValues) {
        for (int i = 0; i < nameValues.length; i += 2) {
            object.set((String) nameValues[i], nameValues[i + 1]);
        }
        return object;
    }
}
