/*
 * Tests for BillHelper and related helpers on sim_original_bill, run against a ListView that
 * records shown forms, notifications, operations and selected rows. Records and relation rows are
 * saved through TestSupport, and the helpers read them back. From them the helpers open linked
 * lists in both directions, decide whether bills may close, check tax tolerance, compute pushed
 * line taxes and prices, roll wait invoices back into their bills, and withdraw bills to their
 * source systems. Each test resets the store and context and then wires a fresh AbstractListPlugin
 * to a new ListView, so forms and notices never leak between tests.
 */
package kd.imc.sim.common.helper;

import static kd.imc.sim.common.TestSupport.ORG_ID;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.dto.BillDetailVo;
import kd.imc.bdm.common.dto.BillVo;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.sim.common.TestSupport;
import kd.imc.sim.common.helper.issueinvoice.PriceHelper;
import standin.server.StandInServer;

/**
 * 开票申请单的下查上查、推送开票、关闭与容差校验、接口推送明细计算、单价计算、待开回退与单据回撤
 */
class BillJobsTest {

    private ListView view;
    private AbstractListPlugin plugin;

    @BeforeEach
    void setUp() {
        TestSupport.reset();
        // The view lists sim_original_bill; helpers report through it, and the asserts read it
        // back afterwards.
        view = new ListView("sim_original_bill_list", "sim_original_bill");
        plugin = new AbstractListPlugin();
        plugin.setView(view);
    }

    private static Object id(DynamicObject object) {
        return object.getPkValue();
    }

    /** 打开的列表：表单 -> 过滤的主键 */
    private Map<String, Set<Object>> opened() {
        Map<String, Set<Object>> opened = new HashMap<>();
        // Only forms that carry a pks custom parameter count. The parameter is copied into a set
        // so assertions ignore order, and a second form with the same id would overwrite the
        // first.
        view.getShownForms().stream().filter(form -> form.getCustomParams().containsKey("pks")).forEach(form ->
                opened.put(form.getFormId(), new HashSet<>((Collection<?>) form.getCustomParams().get("pks"))));
        return opened;
    }

    private static Set<Object> ids(DynamicObject... objects) {
        // Builds the expected key set in the same shape that opened() produces.
        Set<Object> ids = new HashSet<>();
        Arrays.stream(objects).forEach(object -> ids.add(object.getPkValue()));
        return ids;
    }

    @Test
    void nextQueryOpensTheInvoicesRedConfirmsAndBillsOfTheSelectedBills() {
        // This bill reaches two invoices through sim_bill_inv_relation; their issuestatus 0 and 2
        // decide which list each one opens in, as asserted below.
        DynamicObject bill = TestSupport.save("sim_original_bill", "billno", "OB-1", "closestatus", "1",
                "pushamount", new BigDecimal("100"));
        DynamicObject issued = TestSupport.save("sim_vatinvoice", "billno", "INV-1", "issuestatus", "0");
        DynamicObject waiting = TestSupport.save("sim_vatinvoice", "billno", "INV-2", "issuestatus", "2");
        TestSupport.save("sim_bill_inv_relation", "sbillid", id(bill), "tbillno", "INV-1", "tbillid", id(issued));
        TestSupport.save("sim_bill_inv_relation", "sbillid", id(bill), "tbillno", "INV-2", "tbillid", id(waiting));
        DynamicObject linked = TestSupport.save("sim_original_bill", "billno", "OB-2");
        // relationtype 0 links a downstream bill, which opens in the sim_original_bill list.
        TestSupport.save("sim_bill_relation", "sbillid", id(bill), "tbillid", id(linked), "relationtype", "0");
        // A bill with billsourcetype C has no relation row; it finds its invoice by invoice code
        // and number, and that invoice opens in sim_invoice_valid_list.
        DynamicObject voidBill = TestSupport.save("sim_original_bill", "billsourcetype", "C",
                "invoicecode", "044031900111", "invoiceno", "00000009");
        DynamicObject voided = TestSupport.save("sim_vatinvoice", "invoicecode", "044031900111", "invoiceno", "00000009");
        // A bill with matchstatus 1 reaches the red confirm in two hops: sim_matchbill_relation to
        // the match bill, then sim_match_inv_relation to the red confirm.
        DynamicObject matched = TestSupport.save("sim_original_bill", "matchstatus", "1");
        DynamicObject matchBill = TestSupport.save("sim_match_bill", "invoicetype", "82");
        TestSupport.save("sim_matchbill_relation", "sbillid", id(matched), "tbillid", id(matchBill));
        DynamicObject redConfirm = TestSupport.save("sim_red_confirm_bill", "number", "44030000000000000001",
                "orderno", "RC-1", "issuestatus", "1");
        TestSupport.save("sim_match_inv_relation", "sbillid", id(matchBill), "tbillid", id(redConfirm));

        // All three start bills go in one call, and each target kind opens as its own list
        // filtered by pks.
        BillHelper.nextQuery(plugin, new Object[]{id(bill), id(voidBill), id(matched)});
        Map<String, Set<Object>> opened = opened();
        assertEquals(ids(issued), opened.get("sim_vatinvoice"));
        assertEquals(ids(waiting), opened.get("sim_invoice_wait"));
        assertEquals(ids(voided), opened.get("sim_invoice_valid_list"));
        assertEquals(ids(redConfirm), opened.get("sim_red_confirm_bill"));
        assertEquals(ids(linked), opened.get("sim_original_bill"));
        // The trackdown operation is recorded once for the whole call, and no notice appears when
        // something was found.
        assertEquals(Collections.singletonList("trackdown"), view.getOperations());
        assertTrue(view.getNotifications().isEmpty());

        BillHelper.nextQuery(plugin, new Object[]{id(linked)});
        BillHelper.nextQuery(plugin, new Object[0]);
        // A bill with no outgoing links and an empty selection each add the no-linked-data notice
        // instead of opening a list.
        assertEquals(Arrays.asList("没有关联数据", "没有关联数据"), view.getNotifications());
    }

    @Test
    void traceBackFromInvoicesFindsTheBillsThroughRelationsRedFormsAndMatchBills() {
        // backup_table names the history entity, so traces also search sim_original_bill_his and
        // open hits there in their own list.
        TestSupport.save("bdm_config", "configtype", "sim_originalbill_config", "configkey", "backup_table",
                "configvalue", "sim_original_bill_his");
        DynamicObject bill = TestSupport.save("sim_original_bill", "billno", "OB-1");
        DynamicObject redInfoBill = TestSupport.save("sim_original_bill", "billno", "OB-2");
        DynamicObject oldBill = TestSupport.save("sim_original_bill_his", "billno", "OB-3");
        DynamicObject blue = TestSupport.save("sim_vatinvoice", "billno", "INV-1", "invoiceamount", new BigDecimal("100"),
                "invoicetype", "026", "orgid", ORG_ID);
        // The blue invoice is traced through the relation's tbillno matching its billno.
        TestSupport.save("sim_bill_inv_relation", "tbillno", "INV-1", "sbillid", id(bill));
        // A negative 004 invoice goes through its info code to a sim_red_info row, and from that
        // row's billno to the bill.
        DynamicObject red = TestSupport.save("sim_vatinvoice", "invoiceamount", new BigDecimal("-100"), "invoicetype", "004",
                "infocode", "4403012312000123", "orgid", ORG_ID);
        TestSupport.save("sim_red_info", "infocode", "4403012312000123", "billno", "RI-1");
        TestSupport.save("sim_bill_inv_relation", "tbillno", "RI-1", "sbillid", id(redInfoBill));
        // A negative 82 invoice goes from its infocode to the red-confirm number, then through the
        // two match relations to a bill that exists only in the history table.
        DynamicObject allERed = TestSupport.save("sim_vatinvoice", "invoiceamount", new BigDecimal("-100"),
                "invoicetype", "82", "infocode", "44030000000000000001", "orgid", ORG_ID);
        DynamicObject redConfirm = TestSupport.save("sim_red_confirm_bill", "number", "44030000000000000001", "source", "10");
        DynamicObject matchBill = TestSupport.save("sim_match_bill", "billno", "MB-1");
        TestSupport.save("sim_match_inv_relation", "tbillid", id(redConfirm), "sbillid", id(matchBill));
        TestSupport.save("sim_matchbill_relation", "tbillid", id(matchBill), "sbillid", id(oldBill));

        // All three invoices carry orgid ORG_ID, which matches the context org set by reset.
        BillHelper.trackup(plugin, "sim_vatinvoice", new Object[]{id(blue), id(red), id(allERed)});
        assertEquals(ids(bill, redInfoBill), opened().get("sim_original_bill"));
        assertEquals(ids(oldBill), opened().get("sim_original_bill_his"));

        // Clears the shown forms so the next assertion sees only the red-confirm trace.
        view.getShownForms().clear();
        BillHelper.trackup(plugin, "sim_red_confirm_bill", new Object[]{id(redConfirm)});
        assertEquals(ids(oldBill), opened().get("sim_original_bill_his"));
        // An unknown sim_red_info key gives the no-data notice rather than an error.
        BillHelper.trackup(plugin, "sim_red_info", new Object[]{12345L});
        assertEquals(Collections.singletonList("没有关联数据"), view.getNotifications());
        DynamicObject otherOrg = TestSupport.save("sim_vatinvoice", "billno", "INV-9", "orgid", 200L);
        // An invoice of org 200, which is not the context org, makes trackup throw instead of
        // opening it.
        assertThrows(KDBizException.class, () -> BillHelper.trackup(plugin, "sim_vatinvoice", new Object[]{id(otherOrg)}));
    }

    @Test
    void traceBackFromABillOpensItsSourceBillsAndTheSalesBill() {
        // The relation row's tbillid is the pushed bill and its sbillid is the source, so tracing
        // up walks from target to source.
        DynamicObject pushed = TestSupport.save("sim_original_bill", "billsource", "3");
        DynamicObject source = TestSupport.save("sim_original_bill", "billno", "SRC-1");
        TestSupport.save("sim_bill_relation", "tbillid", id(pushed), "sbillid", id(source), "relationtype", "0");
        // An XKQJ bill is matched to iv_salebill by org and billno, and it opens as a single bill
        // form carrying that pk.
        DynamicObject xk = TestSupport.save("sim_original_bill", "systemsource", "XKQJ", "orgid", ORG_ID, "billno", "XK-1");
        DynamicObject saleBill = TestSupport.save("iv_salebill", "org", ORG_ID, "billno", "XK-1");
        // The no-argument overload works on the view's selected rows.
        view.getSelectedRows().addAll(Arrays.asList(id(pushed), id(xk)));

        BillHelper.originalBillTrackup(plugin);
        assertEquals(ids(source), opened().get("sim_original_bill"));
        // Index 1, because the source list opens first and the sales bill second.
        BillShowParameter shown = (BillShowParameter) view.getShownForms().get(1);
        assertEquals("iv_salebill", shown.getFormId());
        assertEquals(id(saleBill), shown.getPkId());
        // One trackup operation is recorded for the whole call.
        assertEquals(Collections.singletonList("trackup"), view.getOperations());

        // The source bill has nothing upstream, so this overload returns false and adds the
        // notice.
        assertFalse(BillHelper.originalBillTrackup(plugin, "sim_original_bill", new Object[]{id(source)}));
        assertEquals(Collections.singletonList("没有关联数据"), view.getNotifications());
    }

    @Test
    void issuePushOpensTheDevicePickerWithTheBillsAndDrawer() {
        DynamicObject bill = TestSupport.save("sim_original_bill", "drawer", "张三");
        HashSet<Object> typeSet = new HashSet<>(Collections.singleton("026"));
        // Opens the device picker with the bill pks as an array, the type set as passed and the
        // first bill's drawer; closing it calls the plugin back with action btn_clickopeninvoice.
        BillHelper.checkIssuePushSpecialCodeRemark(plugin, new DynamicObject[]{bill}, typeSet);
        Map<String, Object> params = view.getShownForms().get(0).getCustomParams();
        assertEquals(BillHelper.SIM_SELECT_DEVICE, view.getShownForms().get(0).getFormId());
        assertEquals(id(bill), ((Object[]) params.get("pks"))[0]);
        assertEquals(typeSet, params.get("typeSet"));
        assertEquals("张三", params.get("drawer"));
        CloseCallBack callBack = view.getShownForms().get(0).getCloseCallBack();
        assertEquals(Arrays.asList(plugin, "btn_clickopeninvoice"), Arrays.asList(callBack.getPlugin(), callBack.getActionId()));
    }

    @Test
    void billsCloseOnlyWhenEveryLinkedInvoiceIsIssued() {
        DynamicObject invoiceBill = TestSupport.save("sim_original_bill");
        DynamicObject invoice = TestSupport.save("sim_vatinvoice", "issuestatus", "0");
        TestSupport.save("sim_bill_inv_relation", "sbillid", id(invoiceBill), "tbillid", id(invoice), "isdelete", "N");
        DynamicObject redInfoBill = TestSupport.save("sim_original_bill");
        DynamicObject redInfo = TestSupport.save("sim_red_info", "infocode", "4403012312000123");
        TestSupport.save("sim_bill_inv_relation", "sbillid", id(redInfoBill), "tbillid", id(redInfo));
        DynamicObject confirmBill = TestSupport.save("sim_original_bill");
        DynamicObject redConfirm = TestSupport.save("sim_red_confirm_bill", "invoiceno", "24440000000000000001");
        TestSupport.save("sim_bill_inv_relation", "sbillid", id(confirmBill), "tbillid", id(redConfirm));
        // The three lists hold bills reached through red info, through invoices and through red
        // confirms, in that order of arguments.
        List<Object> none = Collections.emptyList();

        // Passes at first: the invoice has issuestatus 0 and the red confirm has an invoice
        // number, so both count as issued.
        BillHelper.checkRelation(none, Collections.singletonList(id(invoiceBill)),
                Collections.singletonList(id(confirmBill)));
        // Setting issuestatus 2 and blanking the red confirm's invoice number turns both into
        // unissued.
        invoice.set("issuestatus", "2");
        SaveServiceHelper.save(new DynamicObject[]{invoice});
        redConfirm.set("invoiceno", "");
        SaveServiceHelper.save(new DynamicObject[]{redConfirm});
        // Each bill kind is tried alone in its own slot, and all three calls must fail with the
        // same message.
        for (Executable close : Arrays.<Executable>asList(
                () -> BillHelper.checkRelation(none, Collections.singletonList(id(invoiceBill)), none),
                () -> BillHelper.checkRelation(Collections.singletonList(id(redInfoBill)), none, none),
                () -> BillHelper.checkRelation(none, none, Collections.singletonList(id(confirmBill))))) {
            assertEquals("所选单据存在未开具的发票，不支持关闭", assertThrows(KDBizException.class, close).getMessage());
        }
    }

    @Test
    void matchedNegativeBillTaxIsCheckedAgainstItsRedConfirm() {
        // The tolerance of 0.06 is read per org and app sim from bdm_system_parameter.
        TestSupport.save("bdm_system_parameter", "org", ORG_ID, "app", "sim", "negativebilldiff", new BigDecimal("0.06"));
        TestSupport.save("sim_red_confirm_bill", "number", "44030000000000000001", "totaltax", new BigDecimal("-13.00"));
        DynamicObject bill = TestSupport.save("sim_original_bill", "infocode", "44030000000000000001");
        DynamicObject matchBill = TestSupport.save("sim_match_bill", "billno", "MB-1", "org", ORG_ID,
                "applytax", new BigDecimal("-12.95"));
        TestSupport.save("sim_matchbill_relation", "tbillid", id(matchBill), "sbillid", id(bill));
        // Rows come from a query, and the first row is appended again so the input holds a
        // duplicate.
        DynamicObjectCollection rows = QueryServiceHelper.query("sim_match_bill", "id,billno,org,applytax", null);
        rows.add(rows.get(0));

        // The gap between -12.95 and -13.00 is 0.05, within ±0.06, so a line comes back as text
        // instead of an exception. It appears once although the row is listed twice, and the
        // red-confirm tax prints as -13.
        assertEquals("单据：MB-1,合计税额与红字确认单存在税额差异为0.05,允许容差范围±0.06,单据税额-12.95,红字确认单税额-13\n",
                BillHelper.getMatchNegativeBillDiffError(rows).toString());
        rows.get(0).set("applytax", new BigDecimal("-12.90"));
        // At -12.90 the gap is 0.10, which is over 0.06, so the check throws.
        assertThrows(KDBizException.class, () -> BillHelper.getMatchNegativeBillDiffError(rows));
        rows.get(0).set("org", 200L);
        // With org 200, which has no parameter row, the result is empty.
        assertEquals("", BillHelper.getMatchNegativeBillDiffError(rows).toString());
    }

    private static DynamicObject bill(Object... nameValues) {
        // Shortcut that saves a sim_original_bill from name-value pairs.
        return TestSupport.save("sim_original_bill", nameValues);
    }

    @Test
    void billStatusPredicatesAndConfigLookups() {
        // For type 82, a filled info code alone is enough.
        assertTrue(BillHelper.isFilledBlue(bill("invoicetype", "82", "infocode", "44030000000000000001")));
        // Without an info code, type 82 needs salerorbuyer 0 plus a blue number and an original
        // issue time; salerorbuyer 1 fails.
        assertTrue(BillHelper.isFilledBlue(bill("invoicetype", "82", "salerorbuyer", "0", "blueinvoiceno", "1",
                "originalissuetime", new Date())));
        assertFalse(BillHelper.isFilledBlue(bill("invoicetype", "82", "salerorbuyer", "1", "blueinvoiceno", "1")));
        // Type 004 uses applicant instead and also needs the blue code.
        assertTrue(BillHelper.isFilledBlue(bill("invoicetype", "004", "applicant", "0", "blueinvoicecode", "1",
                "blueinvoiceno", "1", "originalissuetime", new Date())));
        assertFalse(BillHelper.isFilledBlue(bill("invoicetype", "004", "applicant", "1", "blueinvoicecode", "1",
                "blueinvoiceno", "1")));
        // Type 026 needs only the blue code and number.
        assertTrue(BillHelper.isFilledBlue(bill("invoicetype", "026", "blueinvoicecode", "1", "blueinvoiceno", "1")));
        BigDecimal negative = new BigDecimal("-1");
        assertTrue(BillHelper.isRedInfo(bill("totalamount", negative, "invoicetype", "004")));
        // Negative 004 bills split on iselepaper: without it they are red info, and with 1 they
        // are all-electronic red confirms.
        assertFalse(BillHelper.isRedInfo(bill("totalamount", negative, "invoicetype", "004", "iselepaper", "1")));
        assertTrue(BillHelper.isAllERedConfirm(bill("totalamount", negative, "invoicetype", "004", "iselepaper", "1")));
        assertTrue(BillHelper.isAllERedConfirm(bill("totalamount", negative, "invoicetype", "82")));
        // A positive amount on 82 is not a red confirm.
        assertFalse(BillHelper.isAllERedConfirm(bill("totalamount", BigDecimal.ONE, "invoicetype", "82")));

        // With no config row, api bills start at status D.
        assertEquals("D", BillHelper.getBillStatusByTableName("sim_original_bill", "api"));
        DynamicObject config = TestSupport.save("bdm_config", "configtype", "sim_not_approval_required",
                "configkey", "sim_original_bill", "configvalue", "B");
        // A plain B for this table makes api bills start at B.
        assertEquals("B", BillHelper.getBillStatusByTableName("sim_original_bill", "api"));
        // X falls back to D. A JSON value maps per source, so api gets A while botp falls back to
        // D, and unparsable JSON also falls back to D.
        for (String[] valueSourceStatus : new String[][]{{"X", "api", "D"}, {"{\"api\":\"A\"}", "api", "A"},
                {"{\"api\":\"A\"}", "botp", "D"}, {"{api", "api", "D"}}) {
            config.set("configvalue", valueSourceStatus[0]);
            SaveServiceHelper.save(new DynamicObject[]{config});
            assertEquals(valueSourceStatus[2],
                    BillHelper.getBillStatusByTableName("sim_original_bill", valueSourceStatus[1]));
        }
        // A maps to 11, B to 12, and C and D both to 01; E and empty map to an empty string.
        assertEquals(Arrays.asList("11", "12", "01", "01", "", ""), Arrays.asList(
                BillHelper.getComprehensiveStatusByBillStatus("A"), BillHelper.getComprehensiveStatusByBillStatus("B"),
                BillHelper.getComprehensiveStatusByBillStatus("C"), BillHelper.getComprehensiveStatusByBillStatus("D"),
                BillHelper.getComprehensiveStatusByBillStatus("E"), BillHelper.getComprehensiveStatusByBillStatus("")));
        // The suffix is zero-padded to four digits, and longer numbers are kept whole.
        assertEquals("0007", BillHelper.getBatchNumbersuffix(7));
        assertEquals("12345", BillHelper.getBatchNumbersuffix(12345));
        // Defaults when no config row exists: 1000 bills and 30000 items.
        assertEquals(1000, BillHelper.getBillLimitCount());
        assertEquals(30000, BillHelper.getBillItemLimitCount());
        TestSupport.save("bdm_config", "configtype", "sim_originalbill_config", "configkey", "submit_item_limit_count",
                "configvalue", "-5");
        // A configured item limit of -5 is clamped to 0.
        assertEquals(0, BillHelper.getBillItemLimitCount());
        // Sources 7 and 5 count as QR scan; 2 does not.
        assertTrue(BillHelper.isBillFromQrScan("7") && BillHelper.isBillFromQrScan("5"));
        assertFalse(BillHelper.isBillFromQrScan("2"));

        CacheHelper.put("901workbench", "1001");
        CacheHelper.put("902workbench", "2002");
        // Only the entry whose cached value equals the context user 1001 is removed; 902 holds
        // another id and stays, so the test removes it itself.
        BillHelper.clearWorkbench(new Object[]{901L, 902L});
        assertEquals(null, CacheHelper.get("901workbench"));
        assertEquals("2002", CacheHelper.get("902workbench"));
        CacheHelper.remove("902workbench");
    }

    private static BillVo pushBill(String invoiceType, String taxationStyle) {
        // Every push error message quotes bill number B1. The deduction of 50 is applied only when
        // the taxation style is 2 and the line property is 2, as the cases below show.
        BillVo bill = new BillVo();
        bill.setBillNo("B1");
        bill.setInvoiceType(invoiceType);
        bill.setTaxationStyle(taxationStyle);
        bill.setDeduction(new BigDecimal("50"));
        return bill;
    }

    private static BillDetailVo line(String taxRate, String amount, String includeTaxAmount) {
        BillDetailVo detail = new BillDetailVo();
        detail.setTaxRate(taxRate);
        // A null string leaves the BigDecimal field null, so the helpers must fill it.
        detail.setAmount(amount == null ? null : new BigDecimal(amount));
        detail.setIncludeTaxAmount(includeTaxAmount == null ? null : new BigDecimal(includeTaxAmount));
        return detail;
    }

    private static String pushError(Executable executable) {
        // Joins code and message with a space, so one string carries both in the comparisons.
        MsgException e = assertThrows(MsgException.class, executable);
        return e.getErrorCode() + " " + e.getErrorMsg();
    }

    @Test
    void pushedBillLinesGetNormalisedTaxRatesAndComputedTaxes() {
        BillVo bill = pushBill("026", "0");
        BillDetailVo detail = line("13%", "100", null);
        detail.setPrivilegeContent("免税");
        // 13% is normalised to 0.13, and a privilege content is cleared because the rate is not
        // zero.
        BillPushSetValueHelper.setDetailTaxRate(bill, detail, 1);
        assertEquals("0.13", detail.getTaxRate());
        assertEquals("", detail.getPrivilegeContent());
        BillDetailVo zero = line("0.00", "100", null);
        // A zero rate with no content is given 普通零税率 and flag 0; with content 免税 the flag becomes
        // 1.
        BillPushSetValueHelper.setDetailTaxRate(bill, zero, 2);
        assertEquals("普通零税率", zero.getPrivilegeContent());
        assertEquals(0, zero.getPrivilegeFlag());
        zero.setPrivilegeContent("免税");
        BillPushSetValueHelper.setDetailTaxRate(bill, zero, 2);
        assertEquals(1, zero.getPrivilegeFlag());

        detail.setPrice("10");
        detail.setQuantity("10");
        detail.setDiscountAmount(new BigDecimal("-10"));
        // Tax-exclusive path: tax is 100 × 0.13 = 13.00 and the total is 113.00. The tax-inclusive
        // price is 10 × 1.13 = 11.3, and the discount tax is -10 × 0.13 = -1.30.
        BillPushSetValueHelper.setDetailBHS(bill, detail, 1);
        assertEquals(new BigDecimal("13.00"), detail.getTaxAmount());
        assertEquals(new BigDecimal("113.00"), detail.getIncludeTaxAmount());
        assertEquals("11.3", detail.getIncludeTaxPrice());
        assertEquals(new BigDecimal("-1.30"), detail.getDiscountTaxAmount());

        BillDetailVo inclusive = line("0.13", "113", "113");
        inclusive.setPrice("11.3");
        inclusive.setQuantity("10");
        inclusive.setDiscountAmount(new BigDecimal("-11.3"));
        // Tax-inclusive path works back from 113: net 113 / 1.13 = 100.00, tax 13.00 and price
        // 11.3 / 1.13 = 10.
        BillPushSetValueHelper.setDetailHS(bill, inclusive, 1);
        assertEquals(new BigDecimal("13.00"), inclusive.getTaxAmount());
        assertEquals(new BigDecimal("100.00"), inclusive.getAmount());
        assertEquals("10", inclusive.getPrice());
        assertEquals("11.3", inclusive.getIncludeTaxPrice());
        assertEquals(new BigDecimal("-1.30"), inclusive.getDiscountTaxAmount());
        BillDetailVo reduced = line("0.015", "100", "105");
        // At 0.015 the tax matches 105 / 1.05 × 0.015 = 1.50, and the net is 105 − 1.50 = 103.50,
        // not 105 / 1.015.
        BillPushSetValueHelper.setDetailHS(bill, reduced, 1);
        assertEquals(new BigDecimal("1.50"), reduced.getTaxAmount());
        assertEquals(new BigDecimal("103.50"), reduced.getAmount());

        BillDetailVo small = line("0.13", "0.30", null);
        small.setTaxAmount(BigDecimal.ZERO);
        // A preset tax of 0 on a 0.30 line is kept, although 0.30 × 0.13 would round to 0.04.
        BillPushSetValueHelper.setDetailBHS(bill, small, 1);
        assertEquals(BigDecimal.ZERO, small.getTaxAmount());

        BillVo deductionBill = pushBill("026", "2");
        BillDetailVo deducted = line("0.06", "150", null);
        deducted.setLineProperty(2);
        // Style 2 with line property 2 taxes only the part above the deduction: (150 − 50) × 0.06
        // = 6.00.
        BillPushSetValueHelper.setDetailBHS(deductionBill, deducted, 1);
        assertEquals(new BigDecimal("6.00"), deducted.getTaxAmount());
        BillDetailVo deductedHS = line("0.06", "156", "156");
        deductedHS.setLineProperty(2);
        deductedHS.setDeduction(new BigDecimal("50"));
        // Tax-inclusive deduction: 50 + (156 − 50) / 1.06 = 150.00 net.
        BillPushSetValueHelper.setDetailHS(deductionBill, deductedHS, 1);
        assertEquals(new BigDecimal("150.00"), deductedHS.getAmount());
        BillDetailVo nonDeducted = line("0.06", "150", null);
        // Without line property 2 the full amount is taxed: 150 × 0.06 = 9.00.
        BillPushSetValueHelper.setDetailBHS(deductionBill, nonDeducted, 1);
        assertEquals(new BigDecimal("9.00"), nonDeducted.getTaxAmount());

        BillDetailVo normal = line("0.09", "100", null);
        normal.setGoodsName("大米");
        normal.setRevenueCode("1010101010000000000");
        BillDetailVo discount = line("0.13", "-10", null);
        discount.setPrice("5");
        discount.setQuantity("2");
        bill.setBillDetail(Arrays.asList(normal, discount));
        bill.setNormalRowCheck(true);
        // The discount line's price and quantity are cleared, and it copies the name, revenue code
        // and rate of the normal line it follows.
        BillPushSetValueHelper.clearAndFillDiscountData(bill, discount, 1);
        assertEquals(Arrays.asList("", "", "大米", "1010101010000000000", "0.09"), Arrays.asList(discount.getPrice(),
                discount.getQuantity(), discount.getGoodsName(), discount.getRevenueCode(), discount.getTaxRate()));
    }

    @Test
    void pushedBillLinesBreakingTheTaxRulesAreRejected() {
        BillVo bill = pushBill("026", "0");
        // 0.12 is not an allowed rate for type 026, so error 1002 names the row given as the third
        // argument.
        assertEquals("1002 单据编号[B1]第[1]行明细税率[0.12]不合法",
                pushError(() -> BillPushSetValueHelper.setDetailTaxRate(bill, line("0.12", "1", null), 1)));
        BillDetailVo unchecked = line("0.12", "1", null);
        // With an empty invoice type the rate is not checked and stays 0.12.
        BillPushSetValueHelper.setDetailTaxRate(pushBill("", "0"), unchecked, 1);
        assertEquals("0.12", unchecked.getTaxRate());
        // Type 004 rejects a zero rate.
        assertEquals("1002 单据编号[B1]第[2]行增值税专用发票不允许开具0税率发票",
                pushError(() -> BillPushSetValueHelper.setDetailTaxRate(pushBill("004", "0"), line("0", "1", null), 2)));
        BillDetailVo export = line("0", "1", null);
        export.setPrivilegeContent("出口零税");
        assertEquals("1002 单据编号[B1]第[3]行明细税率为0，享受优惠内容不合法，只能为[出口零税，免税，不征税，普通零税率]中的一种",
                pushError(() -> BillPushSetValueHelper.setDetailTaxRate(bill, export, 3)));
        assertEquals("1002 单据编号[B1]第[4]行明细0.015税率不允许开具差额发票",
                pushError(() -> BillPushSetValueHelper.setDetailBHS(pushBill("026", "2"), line("0.015", "1", null), 4)));
        // Rate 0.015 with a deduction style is refused on both paths: style 2 on 026 and style 02
        // on 82.
        assertEquals("1002 单据编号[B1]第[4]行明细0.015税率不允许开具差额发票",
                pushError(() -> BillPushSetValueHelper.setDetailHS(pushBill("82", "02"), line("0.015", "1", "1"), 4)));
        BillDetailVo taxOnly = line("0.13", "0", null);
        taxOnly.setTaxAmount(BigDecimal.ONE);
        // Zero amount with a non-zero tax gives code 1001, unlike the 1002 of the rate errors.
        assertEquals("1001 单据编号[B1]第[5]行明细金额为0时，税额应为0",
                pushError(() -> BillPushSetValueHelper.setDetailBHS(bill, taxOnly, 5)));
    }

    @Test
    void unitPricesKeepTheDigitLimitsOfTheInvoiceKind() {
        BigDecimal rate = new BigDecimal("0.13");
        BigDecimal zero = BigDecimal.ZERO;
        BigDecimal three = new BigDecimal("3");
        BigDecimal large = new BigDecimal("1000000000000");
        // With zero in the second and third arguments, the price comes from the tax-inclusive
        // price: 11.3 / 1.13 = 10.
        assertEquals("10", PriceHelper.getUnitPriceByHS(rate, zero, zero, new BigDecimal("11.3"), false).toPlainString());
        assertEquals("10", PriceHelper.getUnitPriceByHS(rate, BigDecimal.TEN, new BigDecimal("100"), null, false).toPlainString());
        // A zero second argument with a non-zero amount gives zero instead of a division error.
        assertEquals(zero, PriceHelper.getUnitPriceByHS(rate, zero, new BigDecimal("100"), null, false));
        assertEquals("11.3", PriceHelper.getTaxUnitPriceByBHS(rate, zero, zero, BigDecimal.TEN, false).toPlainString());
        // 10^12 / 3 keeps 3 decimals with the flag false and 12 with it true, while 10 / 3 with
        // true keeps 13.
        assertEquals("333333333333.333", PriceHelper.calcPriceOrNum(large, three, false).toPlainString());
        assertEquals("333333333333.333333333333", PriceHelper.calcPriceOrNum(large, three, true).toPlainString());
        assertEquals("3.3333333333333", PriceHelper.calcPriceOrNum(BigDecimal.TEN, three, true).toPlainString());
        // Thirteen integer digits are allowed with false but not with true, where the limit is 12;
        // with false, 14 digits fail against a limit of 13.
        assertEquals(2, PriceHelper.getMaxPointLength(new BigDecimal("1234567890123"), BigDecimal.ONE, false));
        assertEquals("计算得出的单价整数位超长， 整数位最多12位", assertThrows(KDBizException.class,
                () -> PriceHelper.getMaxPointLength(new BigDecimal("1234567890123"), BigDecimal.ONE, true)).getMessage());
        assertEquals("计算得出的单价整数位超长， 整数位最多13位", assertThrows(KDBizException.class,
                () -> PriceHelper.getMaxPointLength(new BigDecimal("12345678901234"), BigDecimal.ONE, false)).getMessage());

        // Rounds to two decimals: .456 becomes .46.
        assertEquals("1234567890123.46", PriceHelper.getValue(new BigDecimal("1234567890123.456"), false).toPlainString());
        assertEquals("单价[1234567890123.4]整数位超长,整数位最多12位", assertThrows(KDBizException.class,
                () -> PriceHelper.getValue(new BigDecimal("1234567890123.4"), "单价", true)).getMessage());
        assertEquals("单价[12345678901234]整数位超长,整数位最多13位", assertThrows(KDBizException.class,
                () -> PriceHelper.getStrValue("12345678901234", "单价", false)).getMessage());
        // Non-numeric text becomes empty, and 1.50 loses its trailing zero.
        assertEquals(Arrays.asList("", "1.5"), Arrays.asList(PriceHelper.getStrValue("abc", "单价", false),
                PriceHelper.getStrValue("1.50", "单价", false)));
        assertEquals("11.3", PriceHelper.calTaxUnitPrice(BigDecimal.TEN, rate, false).toPlainString());
        // A null rate leaves the price unchanged.
        assertEquals("10", PriceHelper.calTaxUnitPrice(BigDecimal.TEN, null, false).toPlainString());
        // The same 17-character value passes with true and fails the 16-character limit with
        // false.
        PriceHelper.checkPriceLegal(new BigDecimal("123456789012.3456"), "单价", true);
        assertEquals("单价[123456789012.3456]的长度超过限制16位（不包含负号，包含小数点）", assertThrows(KDBizException.class,
                () -> PriceHelper.checkPriceLegal(new BigDecimal("123456789012.3456"), "单价", false)).getMessage());

        JSONArray invoices = JSON.parseArray("[{\"items\":[{}]}]");
        invoices.getJSONObject(0).getJSONArray("items").getJSONObject(0).fluentPut("unitprice", new BigDecimal("10.500"))
                .put("taxunitprice", new BigDecimal("11.8650"));
        // Each item's prices become plain strings with trailing zeros removed: 10.500 gives 10.5
        // and 11.8650 gives 11.865.
        PriceHelper.convertPrice2Str(invoices);
        assertEquals("{\"taxunitprice\":\"11.865\",\"unitprice\":\"10.5\"}",
                invoices.getJSONObject(0).getJSONArray("items").getJSONObject(0).toJSONString());
    }

    @Test
    void waitInvoiceIsRolledBackIntoItsApplicationBill() {
        // Rollback reports through a form view of sim_invoice_wait, not through the list view.
        FormView waitView = new FormView("sim_invoice_wait");
        AbstractFormPlugin waitPlugin = new AbstractFormPlugin();
        waitPlugin.setView(waitView);
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("sim_original_bill");
        bill.set("billno", "OB-1");
        bill.set("hsbz", "0");
        bill.set("confirmamount", new BigDecimal("150"));
        bill.set("confirmstate", "1");
        bill.set("infocode", "4403012312000123");
        DynamicObject item = bill.getDynamicObjectCollection("sim_original_bill_item").addNew();
        item.set("amount", new BigDecimal("100"));
        item.set("tax", new BigDecimal("13"));
        item.set("num", BigDecimal.ONE);
        // Second line left without values; its relation below carries amount 50 only.
        DynamicObject item2 = bill.getDynamicObjectCollection("sim_original_bill_item").addNew();
        SaveServiceHelper.save(new DynamicObject[]{bill});
        DynamicObject invoice = TestSupport.save("sim_vatinvoice", "invoiceamount", new BigDecimal("150"),
                "invoicetype", "026");
        // Each relation row carries the amounts that flow back into its source line's remaining
        // fields.
        DynamicObject relation = TestSupport.save("sim_bill_inv_relation", "tbillid", id(invoice), "ttable", "sim_vatinvoice",
                "sbillid", id(bill), "sdetailid", id(item), "amount", new BigDecimal("100"), "tax", new BigDecimal("13"),
                "num", BigDecimal.ONE, "isdelete", "N", "tdetailid", 1L);
        TestSupport.save("sim_bill_inv_relation", "tbillid", id(invoice), "ttable", "sim_vatinvoice", "sbillid", id(bill),
                "sdetailid", id(item2), "amount", new BigDecimal("50"), "isdelete", "N", "tdetailid", 2L);

        // The log service is swapped for a collector and put back in finally, so later tests get
        // the original even if rollback throws.
        ILogService appLog = ServiceFactory.getService(ILogService.class);
        List<AppLogInfo> logs = new ArrayList<>();
        ServiceFactory.register(ILogService.class, logs::addAll);
        try {
            new BillRollbackHelper().rollback(waitPlugin, new Object[]{id(invoice)}, "sim_vatinvoice");
        } finally {
            ServiceFactory.register(ILogService.class, appLog);
        }
        assertEquals(Collections.singletonList("回退成功"), waitView.getNotifications());
        assertEquals(1, logs.size());
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(id(bill), "sim_original_bill");
        // Rollback resets confirmstate to 0 and comprehensivestatus to 01, clears infocode and
        // sets confirmamount to zero.
        assertEquals(Arrays.asList("0", "01", ""), Arrays.asList(saved.getString("confirmstate"),
                saved.getString("comprehensivestatus"), saved.getString("infocode")));
        assertEquals(0, saved.getBigDecimal("confirmamount").signum());
        DynamicObject savedItem = saved.getDynamicObjectCollection("sim_original_bill_item").get(0);
        // The first line's remaining values are restored from its relation: 100, 13 and 1.
        assertEquals(Arrays.asList("100", "13", "1"), Arrays.asList(savedItem.getString("remainvalidamount"),
                savedItem.getString("remainvalidtax"), savedItem.getString("remainvalidnum")));
        // The wait invoice and its relation rows are deleted.
        assertFalse(QueryServiceHelper.exists("sim_vatinvoice", id(invoice)));
        assertFalse(QueryServiceHelper.exists("sim_bill_inv_relation", id(relation)));

        // Rolling back the deleted invoice again finds no relation and only adds a notice.
        new BillRollbackHelper().rollback(waitPlugin, new Object[]{id(invoice)}, "sim_vatinvoice");
        DynamicObject red = TestSupport.save("sim_vatinvoice", "invoiceamount", new BigDecimal("-100"), "invoicetype", "004",
                "orderno", "R1");
        // A negative 004 invoice whose order number has no red info table is refused and kept.
        new BillRollbackHelper().rollback(waitPlugin, new Object[]{id(red)}, "sim_vatinvoice");
        assertEquals(Arrays.asList("回退成功", "没有关联单据数据，无法回退", "流水号R1对应的红字信息表为空，不允许回退"),
                waitView.getNotifications());
        assertTrue(QueryServiceHelper.exists("sim_vatinvoice", id(red)));
    }

    private BillList withdrawList(Object... pks) {
        // Registers a BillList under billlistap so the helper can refresh it, and selects the
        // given pks.
        BillList list = new BillList();
        view.addControl("billlistap", list);
        view.getSelectedRows().addAll(Arrays.asList(pks));
        return list;
    }

    @Test
    void unclaimedBillIsWithdrawnToItsBusinessSystem() throws Exception {
        // Must run after reset, so that the service URLs written to config survive.
        StandInServer server = TestSupport.startStandInServer();
        TestSupport.save("bdm_business_system", "number", "ERP1", "callback_url", server.getBaseUrl() + "/callback/erp1");
        DynamicObject bill = TestSupport.save("sim_original_bill", "confirmstate", "0", "billsource", "2",
                "systemsource", "ERP1", "billno", "OB-W1", "salertaxno", "91440300MA5G000001", "orgid", ORG_ID);
        DynamicObject claimed = TestSupport.save("sim_original_bill", "confirmstate", "1", "billsource", "2",
                "systemsource", "ERP1", "billno", "OB-W2", "orgid", ORG_ID);
        // The claimed bill with confirmstate 1 is selected too, but it must be skipped and kept.
        BillList list = withdrawList(id(bill), id(claimed));

        OriginalBillWithdrawHelper.notice2BusSys(plugin);
        // The server is shared across the JVM, so the last call to this path is the one made here.
        JSONObject callback = server.getCallbacks().stream().filter(c -> "/callback/erp1".equals(c.getString("path")))
                .reduce((first, second) -> second).get().getJSONObject("body");
        assertEquals("BILL.WITHDRAW", callback.getString("interfaceCode"));
        JSONObject data = JSON.parseObject(callback.getString("data"));
        // Only the unclaimed bill is sent; its number and tax number go as JSON arrays, and
        // backPerson is the context user name.
        assertEquals(Arrays.asList("ERP1", "[\"OB-W1\"]", "[\"91440300MA5G000001\"]", "tester"), Arrays.asList(
                data.getString("businessSystemCode"), data.getString("billNo"), data.getString("sellerTaxpayerId"),
                data.getString("backPerson")));
        assertFalse(QueryServiceHelper.exists("sim_original_bill", id(bill)));
        assertTrue(QueryServiceHelper.exists("sim_original_bill", id(claimed)));
        assertEquals(Collections.singletonList("已提交回撤成功"), view.getNotifications());
        // The list is refreshed once after a successful withdraw.
        assertEquals(1, list.getRefreshCount());

        DynamicObject busy = TestSupport.save("sim_original_bill", "confirmstate", "0", "billsource", "2",
                "systemsource", "ERP1", "billno", "OB-W3", "orgid", ORG_ID);
        DynamicObject unknown = TestSupport.save("sim_original_bill", "confirmstate", "0", "billsource", "2",
                "systemsource", "ERP9", "billno", "OB-W4", "orgid", ORG_ID);
        // A cache key of org plus !!! plus billno marks the bill as being issued, so deletion is
        // refused and the bill stays.
        CacheHelper.put(ORG_ID + "!!!OB-W3", "trace");
        view.getSelectedRows().clear();
        view.getSelectedRows().add(id(busy));
        OriginalBillWithdrawHelper.notice2BusSys(plugin);
        CacheHelper.remove(ORG_ID + "!!!OB-W3");
        // ERP9 has no business-system row, so no callback config is found.
        view.getSelectedRows().set(0, id(unknown));
        OriginalBillWithdrawHelper.notice2BusSys(plugin);
        // Notice 0 is the earlier success; the two failures follow it in order.
        assertEquals(Arrays.asList("开票申请单回撤异常：删除失败，开票申请单正在开票处理中，无法删除！",
                "开票申请单回撤异常：回退上游单据失败 未查询到业务系统回调配置"), view.getNotifications().subList(1, 3));
        assertTrue(QueryServiceHelper.exists("sim_original_bill", id(busy)));

        // 业务系统为 EAS：回撤成功后删除单据
        TestSupport.save("invsm_callback_config", "business_system_code", "EAS1", "url", server.getBaseUrl() + "/callback/eas/withdraw");
        // The EAS callback is found through invsm_callback_config by business_system_code, not
        // through bdm_business_system.
        DynamicObject eas = TestSupport.save("sim_original_bill", "confirmstate", "0", "billsource", "2",
                "systemsource", "EAS1", "billno", "OB-W5", "orgid", ORG_ID);
        view.getSelectedRows().set(0, id(eas));
        OriginalBillWithdrawHelper.notice2BusSys(plugin);
        assertFalse(QueryServiceHelper.exists("sim_original_bill", id(eas)));
    }

    @Test
    void billsFromTheBillCenterAndArAreWithdrawnThroughTheirServices() {
        List<Object> unlocked = new ArrayList<>();
        List<Object> arNotices = new ArrayList<>();
        // Held in an array so the anonymous handler below reads whatever answer the test sets
        // later.
        String[] arAnswer = {"{\"success\":true}"};
        // Registers handlers under app and service name; the calls they receive are recorded in
        // the lists above.
        DispatchServiceHelper.register("sim", "BillCenterCallBackServiceImpl", new Object() {
            public void dealUnLockBillMethod(List<Long> ids) {
                unlocked.addAll(ids);
            }
        });
        DispatchServiceHelper.register("ar", "IssueInvoiceService", new Object() {
            public String issueInvoice(String json) {
                arNotices.add(json);
                return arAnswer[0];
            }
        });
        // ar_service set to 1 in fi_callback_config routes AR bills through the ar
        // IssueInvoiceService.
        TestSupport.save("bdm_config", "configtype", "fi_callback_config", "configkey", "ar_service", "configvalue", "1");
        DynamicObject center = TestSupport.save("sim_original_bill", "confirmstate", "0", "billsource", "3",
                "systemsource", "BILL_CENTER", "billno", "OB-C1");
        DynamicObject ar = TestSupport.save("sim_original_bill", "confirmstate", "0", "billsource", "2",
                "systemsource", "AR", "billno", "OB-A1");
        withdrawList(id(center), id(ar));

        OriginalBillWithdrawHelper.notice2BusSys(plugin);
        // Bill-center bills are unlocked by id, and AR bills get one JSON notice with billNo and
        // interfaceCode BILL_WITH_DRAW.
        assertEquals(Collections.singletonList(id(center)), unlocked);
        assertEquals(1, arNotices.size());
        assertEquals(JSON.parseArray("[{\"billNo\":\"OB-A1\",\"interfaceCode\":\"BILL_WITH_DRAW\"}]"),
                JSON.parseArray((String) arNotices.get(0)));
        // Both bills are deleted once their services accept.
        assertFalse(QueryServiceHelper.exists("sim_original_bill", new QFilter("id", "in",
                Arrays.asList(id(center), id(ar))).toArray()));

        // 应收回复失败时单据保留，提示回撤异常
        arAnswer[0] = "{\"success\":false}";
        // With success false in the AR reply, this bill must survive.
        DynamicObject refused = TestSupport.save("sim_original_bill", "confirmstate", "0", "billsource", "2",
                "systemsource", "AR", "billno", "OB-A2");
        view.getSelectedRows().clear();
        view.getSelectedRows().add(id(refused));
        OriginalBillWithdrawHelper.notice2BusSys(plugin);
        // Removes the registered handlers so later tests do not reach them.
        DispatchServiceHelper.clear();
        assertTrue(QueryServiceHelper.exists("sim_original_bill", id(refused)));
        // The AR reply text is appended to the failure notice.
        assertEquals("开票申请单回撤异常：回退上游单据失败 {\"success\":false}",
                view.getNotifications().get(view.getNotifications().size() - 1));
    }
}
