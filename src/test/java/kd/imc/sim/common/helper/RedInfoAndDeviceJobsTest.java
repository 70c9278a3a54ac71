/*
 * Exercises voiding, printing, red info conversion, submission, revocation, download and checking
 * against the server that TestSupport starts. setUp links ORG_ID to a seller enterprise and
 * registers the component device both on the server and in bdm_tax_equipment; tests add more
 * devices through device() when they need another route. issueBlue issues a blue invoice through
 * IssueInvoiceService and reloads it by orderno, and redInfoOf turns it into a red info. The
 * submit, revoke and download tests pass that red info between helpers, so each step relies on the
 * server having seen the earlier one.
 */
package kd.imc.sim.common.helper;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.dto.BillVo;
import kd.imc.bdm.common.dto.ComponentResponse;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.TaxUtils;
import kd.imc.bdm.common.util.UUID;
import kd.imc.sim.common.TestSupport;
import kd.imc.sim.common.dto.PrintInvoiceDTO;
import kd.imc.sim.common.dto.allele.AllEleRedConfirmBillUploadResponseDTO;
import kd.imc.sim.common.dto.allele.redinfo.AllEleRedInfoDownLoadRequestDTO;
import kd.imc.sim.common.dto.redinfo.RedInfoDownloadRequestDTO;
import kd.imc.sim.common.dto.vehicle.VehicleInvoiceIssueResponseDTO;
import kd.imc.sim.common.model.redinfo.Resp93007;
import kd.imc.sim.common.service.IssueInvoiceService;
import standin.server.StandInServer;

class RedInfoAndDeviceJobsTest {

    /**
     * TAX_NO is the seller enterprise's number and the tax number that device() registers on the
     * server. BUYER_TAX_NO is the buyer on invoices and the applicant number where the buyer
     * applies.
     */
    private static final String TAX_NO = "91110108MA01REDI1X";
    private static final String BUYER_TAX_NO = "91110108MA01BUYR2X";
    private static final String COMPONENT = "661100000501";

    /**
     * Set in setUp; device() needs both fields to register further devices.
     */
    private StandInServer server;
    private DynamicObject enterprise;

    @BeforeEach
    void setUp() throws Exception {
        TestSupport.reset();
        server = TestSupport.startStandInServer();
        enterprise = TestSupport.save("bdm_enterprise_baseinfo", "number", TAX_NO, "name", "销方公司");
        // Links ORG_ID to the seller enterprise so that seller lookups by organisation, such as
        // TaxUtils.getSaleInfoByOrg(ORG_ID), find it.
        TestSupport.save("bdm_org", "id", TestSupport.ORG_ID, "epinfo", enterprise);
        // Type "0" is the component device that most tests route through.
        device(COMPONENT, "0", enterprise);
    }

    @Test
    void printsAndVoidsAPaperInvoiceThroughTheComponent() {
        // Issued first, so the component knows the code and number being printed and voided.
        DynamicObject invoice = issueBlue(COMPONENT);
        PrintInvoiceDTO print = new PrintInvoiceDTO();
        print.setKpzl("0");
        print.setFpdm(invoice.getString("invoicecode"));
        print.setFphm(invoice.getString("invoiceno"));
        assertEquals("0000", PaperPrintHelper.printInvoice(print, COMPONENT).getErrcode());

        // After the void, invoicestatus is 6, and the operator and the reason are saved on the
        // invoice.
        InvoiceCancelHelper.cancelInvoice(invoice, "tester", "填写有误");
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(invoice.getPkValue(), "sim_vatinvoice");
        assertEquals("6", saved.getString("invoicestatus"));
        assertEquals("tester", saved.getString("invalider"));
        assertEquals("填写有误", saved.getString("abolishreason"));

        // 组件不认识的发票不能打印
        print.setFphm("99999999");
        // The failure comes back as errcode 9999 in the response, not as an exception.
        ComponentResponse<String> unknown = PaperPrintHelper.printInvoice(print, COMPONENT);
        assertEquals("9999", unknown.getErrcode());
    }

    @Test
    void voidsAVehicleInvoiceThroughTheComponent() {
        DynamicObject vehicle = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice_vehicles");
        vehicle.set("orgid", TestSupport.ORG_ID);
        vehicle.set("jqbh", COMPONENT);
        vehicle.set("invoicetype", "006");
        vehicle.set("buyertaxno", BUYER_TAX_NO);
        vehicle.set("taxrate", new BigDecimal("0.13"));
        vehicle.set("totalamount", new BigDecimal("113000"));
        vehicle.set("issuetype", "0");
        // Issued through the component first. The returned fpdm and fphm are copied onto the
        // vehicle invoice and saved, so the void can find it.
        ComponentResponse<VehicleInvoiceIssueResponseDTO> issued = IssueInvoiceService.doIssueVehicleInvoice(vehicle);
        assertEquals("0000", issued.getErrcode(), issued.getDescription());
        vehicle.set("invoicecode", issued.getResponse().getFpdm());
        vehicle.set("invoiceno", issued.getResponse().getFphm());
        SaveServiceHelper.save(new DynamicObject[]{vehicle});

        // T01 matches the terminalno that device() saves. For vehicle invoices the status becomes
        // 2, and the reason is stored with the prefix 其他：.
        InvoiceCancelHelper.cancelVehicleInvoice(vehicle, "T01", "tester", "开错了");
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(vehicle.getPkValue(), "sim_vatinvoice_vehicles");
        assertEquals("2", saved.getString("invoicestatus"));
        assertEquals("其他：开错了", saved.getString("abolishreason"));

        // 主机模式设备不支持机动车发票作废
        device("HM0000000511", "6", enterprise);
        vehicle.set("jqbh", "HM0000000511");
        // Only jqbh changed on the vehicle invoice, so the refusal comes from the device type
        // alone.
        assertThrows(MsgException.class, () -> InvoiceCancelHelper.cancelVehicleInvoice(vehicle, "", "tester", "填写有误"));
    }

    @Test
    void virtualUkeyVoidsLocallyAndTheVoidRulesRefuseTheRest() {
        device("VU0000000521", "3", enterprise);
        // Saved with billstatus D and today's issuetime. The void on the type-3 device still ends
        // with status 6.
        DynamicObject invoice = TestSupport.save("sim_vatinvoice", "orgid", TestSupport.ORG_ID, "invoicetype", "007",
                "invoicecode", "1100000000", "invoiceno", "00000001", "jqbh", "VU0000000521", "invoicestatus", "0",
                "billstatus", "D", "issuetime", new Date(), "orderno", UUID.next());
        // 服务端不认识这张发票：虚拟UKey不调用远程服务
        InvoiceCancelHelper.cancelInvoice(invoice, "tester", "票面损毁");
        assertEquals("6", BusinessDataServiceHelper.loadSingle(invoice.getPkValue(), "sim_vatinvoice").getString("invoicestatus"));

        // other is never saved. Each assertVoidRefused call changes one field from the case
        // before, so each message isolates one rule: billstatus A, then an issue time in the
        // previous month, then no issue time, then invoice type 026.
        DynamicObject other = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
        other.set("invoicetype", "007");
        other.set("invoicestatus", "0");
        other.set("billstatus", "A");
        other.set("issuetime", new Date());
        assertVoidRefused(other, "作废审核状态不允许");
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        other.set("issuetime", lastMonth.getTime());
        assertVoidRefused(other, "发票已跨月");
        other.set("issuetime", null);
        assertVoidRefused(other, "无法获取发票开具日期");
        other.set("invoicetype", "026");
        assertVoidRefused(other, "不支持的发票种类");
        // A sim_red_info object is not an invoice, which gives 传入数据错误.
        assertVoidRefused(BusinessDataServiceHelper.newDynamicObject("sim_red_info"), "传入数据错误");
    }

    @Test
    void convertsABlueInvoiceIntoARedInfoWithDiscountsMerged() {
        DynamicObject blue = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
        blue.set("orgid", TestSupport.ORG_ID);
        blue.set("jqbh", COMPONENT);
        blue.set("invoicecode", "110000000001");
        blue.set("invoiceno", "00000001");
        blue.set("salertaxno", TAX_NO);
        blue.set("invoiceamount", new BigDecimal("140"));
        blue.set("totaltax", new BigDecimal("18.2"));
        blue.set("totalamount", new BigDecimal("158.2"));
        // 被折扣行+折扣行合并；全额折扣的一对略去
        item(blue, "2", "100", "13");
        // 100 and -10 merge into 90 with tax 13-1.3 = 11.7. The pair 20 and -20 merges to zero and
        // is dropped. The plain 50 row stays, giving red rows of -90 and -50 whose total, -140, is
        // the negated invoiceamount.
        item(blue, "1", "-10", "-1.3");
        item(blue, "2", "20", "2.6");
        item(blue, "1", "-20", "-2.6");
        item(blue, "0", "50", "6.5");
        // The red info takes the blue code as originalinvoicecode, applicant 0, the seller's tax
        // number as applytaxno, and a serial number beginning with the device number.
        DynamicObject redInfo = RedInfoHelper.convertInvoice2RedInfo(blue, TaxUtils.getSaleInfoByOrg(TestSupport.ORG_ID));
        assertEquals(new BigDecimal("-140"), redInfo.getBigDecimal("invoiceamount"));
        assertEquals("110000000001", redInfo.getString("originalinvoicecode"));
        assertEquals("0", redInfo.getString("applicant"));
        assertEquals(TAX_NO, redInfo.getString("applytaxno"));
        assertTrue(redInfo.getString("infoserialno").startsWith(COMPONENT));
        DynamicObjectCollection items = redInfo.getDynamicObjectCollection("items");
        assertEquals(2, items.size());
        assertEquals(new BigDecimal("-90"), items.get(0).getBigDecimal("amount"));
        assertEquals(new BigDecimal("-11.7"), items.get(0).getBigDecimal("tax"));
        assertEquals("0", items.get(0).getString("rowtype"));
        assertEquals(new BigDecimal("-50"), items.get(1).getBigDecimal("amount"));
        // The amount is negated, but the unit price of the plain row stays positive at 50.
        assertEquals(new BigDecimal("50"), items.get(1).getBigDecimal("unitprice"));

        // 差额征税的蓝票只能有一行明细（或一对折扣行）
        blue.set("taxedtype", "2");
        // With taxedtype 2, the same five rows are refused because they form more than one row or
        // discount pair.
        KDBizException e = assertThrows(KDBizException.class, () -> RedInfoHelper.convertItemsBlueToRed(blue));
        assertTrue(e.getMessage().contains("差额征税只允许一行明细"));
    }

    @Test
    void submitsARedInfoThroughEachChannel() {
        // Registers an LY device (type 9) and a host-mode device (type 6) on the server, so that
        // each submit route can reach its device.
        device("LY0000000531", "9", enterprise);
        device("HM0000000532", "6", enterprise);
        DynamicObject redInfo = redInfoOf(issueBlue(COMPONENT));
        List<DynamicObject> success = new ArrayList<>();
        // One OperationResult collects errors across all calls, and success gains one entry for
        // each successful submit.
        OperationResult result = new OperationResult();

        // submitted() checks that success has grown to the count, that status is 3 and that
        // infocode has 16 digits, then sets status back to 1 before the next route submits the
        // same red info.
        RedInfoHelper.submitRedInfoToComponent(success, redInfo, false, result);
        Set<String> codes = new HashSet<>();
        codes.add(submitted(redInfo, success, 1));
        redInfo.set("jqbh", "LY0000000531");
        RedInfoHelper.submitLyServerRedInfo(success, redInfo, result);
        codes.add(submitted(redInfo, success, 2));
        redInfo.set("jqbh", "HM0000000532");
        RedInfoHelper.submitHostModeRedInfo(success, redInfo, result);
        codes.add(submitted(redInfo, success, 3));
        // submitVirtualRedInfo takes no list or result, so success stays at 3 and only the new
        // infocode is checked.
        RedInfoHelper.submitVirtualRedInfo(redInfo);
        codes.add(submitted(redInfo, success, 3));
        // Four distinct codes show that each route issued its own number.
        assertEquals(4, codes.size());
        assertTrue(result.getAllErrorInfo().isEmpty());

        // 原蓝票不是税控端开具的：上传失败
        redInfo.set("jqbh", COMPONENT);
        // An original invoice number the component never issued makes the upload fail. The failure
        // is recorded in result rather than thrown.
        redInfo.set("originalinvoiceno", "99999999");
        RedInfoHelper.submitRedInfoToComponent(success, redInfo, false, result);
        assertEquals(1, result.getAllErrorInfo().size());
        assertTrue(result.getAllErrorInfo().get(0).getMessage().contains("不存在"));
    }

    @Test
    void revokesARedInfoOnTheComponent() {
        // Submitted first, so the red info has an infocode to revoke.
        DynamicObject redInfo = redInfoOf(issueBlue(COMPONENT));
        List<DynamicObject> success = new ArrayList<>();
        OperationResult result = new OperationResult();
        RedInfoHelper.submitRedInfoToComponent(success, redInfo, false, result);
        String serialNo = redInfo.getString("infoserialno");

        // A successful revoke adds the red info to success again (2 entries), clears infocode and
        // infostatus, sets status back to 1 and assigns a new serial number.
        RedInfoHelper.componentRevoke(success, redInfo, result);
        assertEquals(2, success.size());
        assertEquals("", redInfo.getString("infocode"));
        assertEquals("1", redInfo.getString("status"));
        assertEquals("", redInfo.getString("infostatus"));
        assertNotEquals(serialNo, redInfo.getString("infoserialno"));

        // 已撤销（无编号）的信息表税局不认识
        RedInfoHelper.componentRevoke(success, redInfo, result);
        // The failure is collected in result as its only error, since this test's result started
        // empty.
        assertEquals(1, result.getAllErrorInfo().size());
        assertTrue(result.getAllErrorInfo().get(0).getMessage().contains("税局撤销失败"));
    }

    @Test
    void downloadsRedInfosFromTheComponentAndRpa() {
        // Submitted first, so the server has a red info to return for this device.
        DynamicObject redInfo = redInfoOf(issueBlue(COMPONENT));
        RedInfoHelper.submitRedInfoToComponent(new ArrayList<>(), redInfo, false, new OperationResult());
        RedInfoDownloadRequestDTO request = new RedInfoDownloadRequestDTO();
        // The request names the device, the seller tax number and the terminal T01 that device()
        // saved.
        request.setKjf_sbbh(COMPONENT);
        request.setKjf_nsrsbh(TAX_NO);
        request.setHxbzdh("T01");
        Resp93007 downloaded = RedInfoHelper.downloadRedInfo(request, TestSupport.ORG_ID);
        List<Pair<String, List<DynamicObject>>> converted = RedInfoHelper.convertResp93007ToDynamicObject(
                downloaded.getHzxxb(), TestSupport.ORG_ID, COMPONENT);
        // The first conversion is keyed save, with the downloaded red info in status 3 and
        // infosource 2. After those rows are saved, the same download converts as update.
        assertEquals("save", converted.get(0).getKey());
        DynamicObject newRedInfo = converted.get(0).getValue().stream()
                .filter(o -> o.getString("infocode").equals(redInfo.getString("infocode"))).findFirst().get();
        assertEquals("3", newRedInfo.getString("status"));
        assertEquals("2", newRedInfo.getString("infosource"));
        SaveServiceHelper.save(converted.get(0).getValue().toArray(new DynamicObject[0]));
        converted = RedInfoHelper.convertResp93007ToDynamicObject(
                RedInfoHelper.downloadRedInfo(request, TestSupport.ORG_ID).getHzxxb(), TestSupport.ORG_ID, COMPONENT);
        assertEquals("update", converted.get(0).getKey());

        // The RPA download returns the codes in respData, including the one submitted above.
        MsgResponse rpa = RedInfoHelper.downloadFromRPA(new AllEleRedInfoDownLoadRequestDTO(),
                TaxUtils.getSaleInfoByOrg(TestSupport.ORG_ID));
        assertEquals("0000", rpa.getErrorCode());
        assertTrue(rpa.getRespData().contains(redInfo.getString("infocode")));

        // 虚拟UKey不能下载
        device("VU0000000541", "3", enterprise);
        request.setKjf_sbbh("VU0000000541");
        // On a type-3 device, downloadRedInfo throws instead of returning a response.
        assertThrows(KDBizException.class, () -> RedInfoHelper.downloadRedInfo(request, TestSupport.ORG_ID));
    }

    @Test
    void redConfirmBillBecomesARedInfoOnce() {
        // The 20-digit original invoice number is split by the conversion into the first 12 digits
        // as the code (241100000000) and the last 8 as the number (00000001).
        DynamicObject confirmBill = TestSupport.save("sim_red_confirm_bill", "org", TestSupport.ORG_ID,
                "originalinvoicetype", "026", "enteridentity", "1", "salertaxno", TAX_NO, "buyertaxno", BUYER_TAX_NO,
                "originalinvoiceno", "24110000000000000001", "source", "1");
        AllEleRedConfirmBillUploadResponseDTO response = new AllEleRedConfirmBillUploadResponseDTO();
        response.setRedConfirmBillNo("11010024110000000001");
        response.setRedConfirmEnterDate("2024-11-05 10:00:00");
        // The response's confirm bill number is also written onto confirmBill as number.
        // applytaxno is the buyer's tax number here.
        DynamicObject redInfo = RedInfoHelper.convertRedConfirmBillToRedInfo(confirmBill, response);
        assertEquals("11010024110000000001", confirmBill.getString("number"));
        assertEquals(BUYER_TAX_NO, redInfo.getString("applytaxno"));
        assertEquals("241100000000", redInfo.getString("originalinvoicecode"));
        assertEquals("00000001", redInfo.getString("originalinvoiceno"));
        // Converting again returns the same id, so each confirm bill yields one red info.
        assertEquals(redInfo.getPkValue(), RedInfoHelper.convertRedConfirmBillToRedInfo(confirmBill, response).getPkValue());
    }

    @Test
    void checksTheRedInfoCodeOfABill() {
        String infoCode = "1101082411050001";
        // Saved under ORG_ID with status 3 and totals -100 and -13, matching the values bill()
        // sets.
        TestSupport.save("sim_red_info", "infocode", infoCode, "org", TestSupport.ORG_ID, "status", "3",
                "infostatus", "TZD0000", "billstatus", "D", "invoicetype", "004", "applicant", "0",
                "buyername", "购方公司", "buyertaxno", BUYER_TAX_NO, "salername", "销方公司", "salertaxno", TAX_NO,
                "invoiceamount", new BigDecimal("-100"), "totaltax", new BigDecimal("-13"),
                "originalinvoicecode", "110000000001", "originalinvoiceno", "00000001");
        // linked records which bill has already used an info code, so B-2 is refused for the code
        // that B-1 took.
        HashMap<String, String> linked = new HashMap<>();
        BillVo bill = bill("B-1", infoCode);
        // On success, the applicant and the blue invoice code are copied from the red info onto
        // the bill.
        assertEquals(infoCode, RedInfoHelper.checkInfoCode(bill, TestSupport.ORG_ID, linked, "红字信息表").getString("infocode"));
        assertEquals("0", bill.getApplicant());
        assertEquals("110000000001", bill.getBlueinvoiceCode());

        assertBillRefused(bill("B-2", infoCode), linked, "已关联单据[B-1]");
        // The trailing space makes the code 17 characters long, which fails the 16-digit rule.
        assertBillRefused(bill("B-3", infoCode + " "), linked, "不合法（16位数字）");
        // A well-formed code with no saved red info is refused with a request for the applicant.
        assertBillRefused(bill("B-4", "1101082411059999"), linked, "请填写申请方");

        DynamicObject originalBill = BusinessDataServiceHelper.newDynamicObject("sim_original_bill");
        originalBill.set("orgid", TestSupport.ORG_ID);
        originalBill.set("buyername", "购方公司");
        originalBill.set("buyertaxno", BUYER_TAX_NO);
        originalBill.set("salername", "销方公司");
        originalBill.set("salertaxno", TAX_NO);
        DynamicObject line = originalBill.getDynamicObjectCollection("sim_original_bill_item").addNew();
        line.set("amount", new BigDecimal("-100"));
        line.set("tax", new BigDecimal("-13"));
        // Compares the original bill's buyer, seller and line totals with the red info saved
        // above.
        assertDoesNotThrow(() -> RedInfoHelper.checkRedInfo(infoCode, originalBill));
        // 不存在的编号不做校验
        assertDoesNotThrow(() -> RedInfoHelper.checkRedInfo("1101082411059999", originalBill));
        // -90 against the red info's -100 fails on amount. When the buyer name is then changed
        // with the amount still at -90, the buyer-name message is the one thrown, so names are
        // checked before amounts.
        line.set("amount", new BigDecimal("-90"));
        KDBizException amount = assertThrows(KDBizException.class, () -> RedInfoHelper.checkRedInfo(infoCode, originalBill));
        assertTrue(amount.getMessage().contains("金额不一致"));
        originalBill.set("buyername", "购方公司(个人)");
        KDBizException buyer = assertThrows(KDBizException.class, () -> RedInfoHelper.checkRedInfo(infoCode, originalBill));
        assertTrue(buyer.getMessage().contains("购方名称不一样"));
    }

    private static BillVo bill(String billNo, String infoCode) {
        // Defaults match the saved red info: type 004, totals -100 and -13, and the same buyer and
        // seller.
        BillVo bill = new BillVo();
        bill.setBillNo(billNo);
        bill.setOrgId(TestSupport.ORG_ID);
        bill.setInvoiceType("004");
        bill.setAutoInvoice(1);
        bill.setInfoCode(infoCode);
        bill.setTotalAmount(new BigDecimal("-100"));
        bill.setTotalTaxAmount(new BigDecimal("-13"));
        bill.setBuyerName("购方公司");
        bill.setBuyerTaxpayerId(BUYER_TAX_NO);
        bill.setSellerName("销方公司");
        bill.setSellerTaxpayerId(TAX_NO);
        return bill;
    }

    private static void assertBillRefused(BillVo bill, HashMap<String, String> linked, String message) {
        KDBizException e = assertThrows(KDBizException.class,
                () -> RedInfoHelper.checkInfoCode(bill, TestSupport.ORG_ID, linked, "红字信息表"));
        assertTrue(e.getMessage().contains(message), e.getMessage());
    }

    private static void assertVoidRefused(DynamicObject invoice, String message) {
        // Voids with an empty reason, and looks for the expected text in getErrorMsg().
        MsgException e = assertThrows(MsgException.class, () -> InvoiceCancelHelper.cancelInvoice(invoice, "tester", ""));
        assertTrue(e.getErrorMsg().contains(message), e.getErrorMsg());
    }

    /** 上传成功：审核通过并取得 16 位数字信息表编号，返回编号后把状态还原 */
    private static String submitted(DynamicObject redInfo, List<DynamicObject> success, int count) {
        // success is shared across routes, so count is its expected size after this submit.
        assertEquals(count, success.size());
        assertEquals("3", redInfo.getString("status"));
        assertTrue(redInfo.getString("infocode").matches("\\d{16}"), redInfo.getString("infocode"));
        redInfo.set("status", "1");
        return redInfo.getString("infocode");
    }

    private void device(String jqbh, String type, DynamicObject epinfo) {
        // Registers the device on the server under the enterprise's tax number, and saves the
        // matching equipment row with terminal T01.
        server.addDevice(jqbh, epinfo.getString("number"));
        TestSupport.save("bdm_tax_equipment", "equipmentno", jqbh, "equipmenttype", type, "epinfo", epinfo, "terminalno", "T01");
    }

    /** 从蓝票生成待上传的红字信息表 */
    private static DynamicObject redInfoOf(DynamicObject blue) {
        return RedInfoHelper.convertInvoice2RedInfo(blue, TaxUtils.getSaleInfoByOrg(TestSupport.ORG_ID));
    }

    /** 在设备上开一张增值税专用发票（纸质），返回保存后的发票 */
    private static DynamicObject issueBlue(String jqbh) {
        // A single row of 100 with tax 13, so the totals 100, 13 and 113 agree with the items.
        DynamicObject invoice = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
        invoice.set("orderno", UUID.next());
        invoice.set("orgid", TestSupport.ORG_ID);
        invoice.set("invoicetype", "004");
        invoice.set("issuetype", "0");
        invoice.set("billstatus", "D");
        invoice.set("specialtype", "00");
        invoice.set("jqbh", jqbh);
        invoice.set("salertaxno", TAX_NO);
        invoice.set("salername", "销方公司");
        invoice.set("buyername", "购方公司");
        invoice.set("buyertaxno", BUYER_TAX_NO);
        invoice.set("buyeraddr", "上海市 021-12345678");
        invoice.set("buyerbank", "建设银行 0300001");
        invoice.set("saleraddr", "北京市 010-12345678");
        invoice.set("salerbank", "工商银行 0200001");
        invoice.set("drawer", "张三");
        invoice.set("invoiceamount", new BigDecimal("100"));
        invoice.set("totaltax", new BigDecimal("13"));
        invoice.set("totalamount", new BigDecimal("113"));
        item(invoice, "0", "100", "13");
        MsgResponse response = IssueInvoiceService.doIssueInvoice(invoice);
        assertEquals("0000", response.getErrorCode(), response.getErrorMsg());
        // Reloads by orderno, so the caller gets the saved invoice carrying the code and number
        // that later steps read.
        return BusinessDataServiceHelper.loadSingle("sim_vatinvoice", new QFilter("orderno", "=", invoice.getString("orderno")).toArray());
    }

    private static DynamicObject item(DynamicObject invoice, String rowType, String amount, String tax) {
        // taxamount is amount plus tax. Only rows of type "0" get num 1 and a unit price equal to
        // the amount; rows of other types carry no quantity or price.
        DynamicObject item = invoice.getDynamicObjectCollection("items").addNew();
        item.set("rowtype", rowType);
        item.set("goodsname", "办公用品");
        item.set("goodscode", "1090141");
        item.set("taxrate", "0.13");
        item.set("amount", new BigDecimal(amount));
        item.set("tax", new BigDecimal(tax));
        item.set("taxamount", new BigDecimal(amount).add(new BigDecimal(tax)));
        if ("0".equals(rowType)) {
            item.set("num", BigDecimal.ONE);
            item.set("unitprice", new BigDecimal(amount));
        }
        return item;
    }
}
