/*
 * Tests InvoiceAddServiceImpl and related services against a store reset and an HTTP server
 * started before each test by TestSupport. Income and AWS payloads are built by income(), sent
 * through addInvoice or saveAwsInvoice, and the stored sim_vatinvoice rows are read back by
 * invoice number through invoice(). Each lookup therefore needs that number to be unique within a
 * test. Other tests drive RPA callbacks against one sim_his_inv_data_import bill, read through
 * history() and entry(). Further tests pull PDF status for invoices made by issued() and run the
 * day-by-day migration into sim_wide_invoice.
 */
package kd.imc.sim.common.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.UUID;
import kd.imc.sim.common.TestSupport;
import standin.server.StandInServer;

/**
 * 外部发票入库、RPA 历史导入回调、版式文件状态同步、宽表迁移
 */
class InvoiceImportJobsTest {

    /**
     * Seller tax number shared by income payloads, issued invoices, the wide-table config and the
     * expected snapshot path. Sharing it is what lets the sync and migration queries, which are
     * keyed on the seller, find the rows saved here.
     */
    private static final String SALER = "91310000MA1IMPT01X";

    /**
     * JUnit 5 creates a new test-class instance for each test method by default, so each test gets
     * its own service object.
     */
    private final InvoiceAddServiceImpl service = new InvoiceAddServiceImpl();

    /**
     * Kept so tests can read the server's base URL and the messages it received.
     */
    private StandInServer server;

    @BeforeEach
    void setUp() throws Exception {
        // Reset runs before the server starts, so rows saved by an earlier test cannot match the
        // invoice-number lookups below.
        TestSupport.reset();
        server = TestSupport.startStandInServer();
    }

    @Test
    void incomeInvoiceIsStoredOnceThenOnlyItsStatusFollows() {
        // Enables the wide config for this seller, which is why the stored invoice is also
        // expected once in sim_wide_invoice.
        TestSupport.save("sim_wide_config", "salertaxno", SALER, "status", "1");
        // The payload totals 113: one line of 2 x 50 = 100, plus 13 tax.
        MsgResponse response = JSON.parseObject(service.addInvoice(income("1", "0", "113")), MsgResponse.class);
        assertEquals("0000", response.getErrorCode(), response.getErrorMsg());
        DynamicObject saved = invoice("00000001");
        // The order number written to the stored row is the returned message id; the repeat call
        // below is matched against it.
        assertEquals(response.getMsgId(), saved.getString("orderno"));
        assertEquals("026", saved.getString("invoicetype"));
        assertEquals("9", saved.getString("buyertype"));
        assertEquals("INCOME_DOWNLOAD", saved.getString("systemsource"));
        // The remaining red amount starts at the full 100 excluding tax.
        assertEquals(0, new BigDecimal("100").compareTo(saved.getBigDecimal("remainredamount")));
        // The rate is kept as the fraction 0.13; compareTo ignores scale, so 0.13 and 0.130 both
        // pass.
        assertEquals(0, new BigDecimal("0.13").compareTo(saved.getDynamicObjectCollection("items").get(0).getBigDecimal("taxrate")));
        // The long number is invoice code 031001900111 followed by number 00000001.
        assertEquals(1, BusinessDataServiceHelper.load("sim_wide_invoice", "id",
                new QFilter("longnumber", "=", "03100190011100000001").toArray()).length);

        // 再次入库：只跟随状态（作废 2 -> 6），不新增
        response = JSON.parseObject(service.addInvoice(income("1", "2", "113")), MsgResponse.class);
        // The same code and number returns the existing order number instead of a new one.
        assertEquals(saved.getString("orderno"), response.getMsgId());
        assertEquals("6", invoice("00000001").getString("invoicestatus"));
        // There is still exactly one row for the number, so the repeat did not insert.
        assertEquals(1, BusinessDataServiceHelper.load("sim_vatinvoice", "id", new QFilter("invoiceno", "=", "00000001").toArray()).length);

        // 通行费：电子普票、特殊票种 06，发票类型取编码 15
        DynamicObject tollType = TestSupport.save("bd_invoicetype", "number", "15");
        // Payload type 15 is expected to give special type 06 and a base invoice type pointing at
        // the bd_invoicetype row saved just above.
        JSONObject toll = income("15", "0", "113");
        toll.put("invoiceNo", "00000003");
        service.addInvoice(toll);
        assertEquals("06", invoice("00000003").getString("specialtype"));
        assertEquals(tollType.getPkValue(), invoice("00000003").getLong("baseinvoicetype"));

        // 数电票只按号码查；部分红冲按配置更新
        JSONObject allE = income("26", "0", "113");
        // A 20-digit number used with type 26, so the lookup uses this value alone.
        allE.put("invoiceNo", "24310000000000000009");
        service.addInvoice(allE);
        // Without the updatePartRed config, status 7 leaves the stored status at 0.
        allE.put("invoiceStatus", "7");
        service.addInvoice(allE);
        assertEquals("0", invoice("24310000000000000009").getString("invoicestatus"));
        // Once updatePartRed is set to 1, the same payload turns the stored status into 2.
        TestSupport.save("bdm_config", "configtype", "updatePartRed", "configkey", "updatePartRed", "configvalue", "1");
        service.addInvoice(allE);
        assertEquals("2", invoice("24310000000000000009").getString("invoicestatus"));
    }

    @Test
    void importedRedInvoiceFlushesItsBlueInvoice() {
        // Blue invoice 00000001 is stored first, with the default positive amounts.
        service.addInvoice(income("4", "0", "113"));
        JSONObject red = income("4", "0", "-113");
        red.put("invoiceNo", "00000002");
        // The remark names the blue invoice's code and number. The assertions expect the red
        // invoice to record 00000001 as its original and the blue invoice to move to status 3.
        red.put("remark", "对应正数发票代码:031001900111号码:00000001");
        JSONObject item = red.getJSONArray("items").getJSONObject(0);
        // Every money field is negated so that line and header still agree: -100 plus -13 equals
        // the -113 total.
        item.put("detailAmount", "-100");
        item.put("taxAmount", "-13");
        item.put("num", "-2");
        red.put("invoiceAmount", "-100");
        red.put("totalTaxAmount", "-13");
        MsgResponse response = JSON.parseObject(service.addInvoice(red), MsgResponse.class);
        assertEquals("0000", response.getErrorCode(), response.getErrorMsg());
        DynamicObject saved = invoice("00000002");
        // The red invoice is stored with issue type 1.
        assertEquals("1", saved.getString("issuetype"));
        assertEquals("00000001", saved.getString("originalinvoiceno"));
        assertEquals("3", invoice("00000001").getString("invoicestatus"));
    }

    @Test
    void wrongIncomeDataIsRefusedOrReplaced() {
        // A header total of 200 against the line sum 100 + 13 = 113 is refused with this message.
        assertEquals("进项下载数据明细价税合计不等于总的价税合计", error(income("1", "0", "200")));
        JSONObject noItems = income("1", "0", "113");
        // Removing the items yields the empty-detail message naming code and number.
        noItems.remove("items");
        assertEquals("发票代码[031001900111],号码[00000001]发票明细为空", error(noItems));
        JSONObject noType = income("1", "0", "113");
        noType.remove("invoiceType");
        // Only the 9999 code inside error() is checked for a payload without invoiceType; its
        // message is not compared.
        error(noType);

        // 已入库的进项发票明细合计不符时删除重存
        DynamicObject wrong = TestSupport.save("sim_vatinvoice", "invoicecode", "031001900111", "invoiceno", "00000001",
                "buyertype", "9", "totalamount", new BigDecimal("113"));
        service.addInvoice(income("1", "0", "113"));
        DynamicObject[] stored = BusinessDataServiceHelper.load("sim_vatinvoice", "id", new QFilter("invoiceno", "=", "00000001").toArray());
        // After the new addInvoice there is still one row, but its primary key differs, so the old
        // row was deleted and saved again rather than updated.
        assertEquals(1, stored.length);
        assertNotEquals(wrong.getPkValue(), stored[0].getPkValue());
    }

    @Test
    void awsInvoiceIsSavedWithTaxIncludedItemsAndFollowsStatus() {
        JSONObject aws = income("4", "0", "113");
        // pdfurl is expected to end up in fileurl.
        aws.put("pdfurl", "http://aws.example.com/1.pdf");
        // sgfp 2 is expected to give special type 02.
        aws.put("sgfp", "2");
        JSONObject item = aws.getJSONArray("items").getJSONObject(0);
        // taxFlag 1 marks line amounts as tax-included. After saving, 113 / 1.13 = 100 is the
        // amount, 56.5 / 1.13 = 50 is the unit price, and hsbz is 1.
        item.put("taxFlag", 1);
        item.put("detailAmount", "113");
        item.put("unitPrice", "56.5");
        assertTrue(service.saveAwsInvoice(aws));
        DynamicObject saved = invoice("00000001");
        assertEquals("10", saved.getString("buyertype"));
        assertEquals("AWS_SYNC", saved.getString("systemsource"));
        assertEquals("http://aws.example.com/1.pdf", saved.getString("fileurl"));
        assertEquals("02", saved.getString("specialtype"));
        assertEquals("1", saved.getString("hsbz"));
        DynamicObject savedItem = saved.getDynamicObjectCollection("items").get(0);
        assertEquals(0, new BigDecimal("100").compareTo(savedItem.getBigDecimal("amount")));
        assertEquals(0, new BigDecimal("50").compareTo(savedItem.getBigDecimal("unitprice")));

        // Saving the same payload with an unchanged status returns false; a changed status returns
        // true and updates the stored status.
        assertFalse(service.saveAwsInvoice(aws));
        aws.put("invoiceStatus", "2");
        assertTrue(service.saveAwsInvoice(aws));
        assertEquals("6", invoice("00000001").getString("invoicestatus"));
        // 缺含税标志、sgfp 18 的发票不入库
        item.remove("taxFlag");
        // New number 00000009 with no taxFlag is refused. Restoring taxFlag 0 but setting sgfp to
        // 18 is refused as well.
        aws.put("invoiceNo", "00000009");
        assertFalse(service.saveAwsInvoice(aws));
        item.put("taxFlag", 0);
        aws.put("sgfp", "18");
        assertFalse(service.saveAwsInvoice(aws));
    }

    @Test
    void vehiclePurchaseInvoiceIsSavedOnce() {
        // A type 12 payload with no items is stored in sim_vatinvoice_vehicles rather than
        // sim_vatinvoice.
        JSONObject vehicle = new JSONObject();
        vehicle.put("invoiceType", "12");
        vehicle.put("invoiceCode", "131001900111");
        vehicle.put("invoiceNo", "00000005");
        vehicle.put("vehicleIdentificationCode", "LSVAU2180N2000001");
        vehicle.put("totalAmount", "113000");
        vehicle.put("invoiceDate", "2024-05-06 10:00:00");
        MsgResponse response = JSON.parseObject(service.addInvoice(vehicle), MsgResponse.class);
        assertEquals("0000", response.getErrorCode(), response.getErrorMsg());
        DynamicObject saved = BusinessDataServiceHelper.loadSingle("sim_vatinvoice_vehicles",
                new QFilter("invoiceno", "=", "00000005").toArray());
        // The message id becomes the vehicle row's bill number.
        assertEquals(response.getMsgId(), saved.getString("billno"));
        assertEquals("LSVAU2180N2000001", saved.getString("vehicleidcode"));
        assertEquals("0", saved.getString("issuestatus"));
        // Calling the vehicle service directly again returns a different message id, yet the count
        // below stays at one row.
        assertNotEquals(response.getMsgId(), VehicleInvoiceAddService.VehicleInvoiceAddService(vehicle).getMsgId());
        assertEquals(1, BusinessDataServiceHelper.load("sim_vatinvoice_vehicles", "id",
                new QFilter("invoiceno", "=", "00000005").toArray()).length);
    }

    @Test
    void rpaCallbacksRecomputeTheHistoryImport() {
        // One import bill with two detail rows, T1 and T2. Each sim_imp_rim_file row maps an RPA
        // batch to a detail row with its expected size: 2 for R1 and 1 for R2.
        DynamicObject history = BusinessDataServiceHelper.newDynamicObject("sim_his_inv_data_import");
        history.set("billno", "IMP1");
        for (String task : new String[]{"T1", "T2"}) {
            history.getDynamicObjectCollection("entryentity").addNew().set("detailtaskno", task);
        }
        SaveServiceHelper.save(new DynamicObject[]{history});
        TestSupport.save("sim_imp_rim_file", "rpabatchno", "R1", "impbatchno", "IMP1", "detailtaskno", "T1", "beforerpasize", 2);
        TestSupport.save("sim_imp_rim_file", "rpabatchno", "R2", "impbatchno", "IMP1", "detailtaskno", "T2", "beforerpasize", 1);
        // The invoice targeted by the file callback for batch R1.
        TestSupport.save("sim_vatinvoice", "invoiceno", "24310000000000000001");

        // The fail reasons for R2 are kept as a JSON array in the tag field, while the visible
        // reason is the generic text asserted below.
        assertEquals("0000", service.updateRpaFailReason(JSON.parseObject(
                "{batchNo:'R2', failReasons:['未找到发票']}")).getString("errorCode"));
        DynamicObject row = entry("T2");
        assertEquals("操作失败", row.getString("detailfailreason"));
        assertEquals("[\"未找到发票\"]", row.getString("detailfailreason_tag"));

        // The file callback for R1 sets ofdstatus 1 and the PDF link, and moves the bill's
        // execution status to 2.
        assertEquals("0000", service.addInvoiceFile(JSON.parseObject("{batchNo:'R1', invoiceNo:'24310000000000000001',"
                + " ofdFile:'http://f/1.ofd', pdfFile:'http://f/1.pdf'}")).getString("errorCode"));
        DynamicObject invoice = invoice("24310000000000000001");
        assertEquals("1", invoice.getString("ofdstatus"));
        assertEquals("http://f/1.pdf", invoice.getString("pdffileurl"));
        assertEquals("2", history().getString("executionstatus"));

        // successNum 2 equals R1's expected size of 2 and gives detail status 4. successNum 0 for
        // R2 gives status 5.
        service.updateBatchSuccessSize(JSON.parseObject("{batchNo:'R1', successNum:2}"));
        assertEquals("4", entry("T1").getString("detailexecutionstatus"));
        service.updateBatchSuccessSize(JSON.parseObject("{batchNo:'R2', successNum:0}"));
        assertEquals("5", entry("T2").getString("detailexecutionstatus"));
        // With both rows finished, the bill reaches status 3. totalnum is 2 + 1 = 3 and successnum
        // is 2 + 0 = 2.
        DynamicObject done = history();
        assertEquals("3", done.getString("executionstatus"));
        assertEquals(3, done.getInt("totalnum"));
        assertEquals(2, done.getInt("successnum"));

        // A missing successNum gives 9999, and a null request gives 1001.
        assertEquals("9999", service.updateBatchSuccessSize(JSON.parseObject("{batchNo:'R1'}")).getString("errorCode"));
        assertEquals("1001", service.updateRpaFailReason(null).getString("errorCode"));
    }

    @Test
    void pdfStatusIsPulledFromIsmc() {
        // 组件开具的电子票与纸票、虚拟UKey开具的电子票、税控平台不知道的电子票；进项发票与 120 小时前的发票不同步
        DynamicObject etc = issued("026", "0", "0", new Date());
        DynamicObject paper = issued("007", "0", "0", new Date());
        DynamicObject virtual = issued("026", "3", "0", new Date());
        DynamicObject unknown = issued("026", "0", "0", new Date());
        issued("026", "0", "9", new Date());
        issued("026", "0", "0", DateUtils.addHour(new Date(), -121));
        for (DynamicObject invoice : new DynamicObject[]{etc, paper, virtual}) {
            ImcPushInvoiceToIsmcService.componentInvoicePushToISMCRequest(invoice, true);
        }
        // A repair row for etc, which the sync is expected to remove.
        TestSupport.save("sim_repair_invoice", "invoicepk", etc.getPkValue());

        DynamicObject[] rows = InvoiceIsmcSyncToImcService.getNeedSyncPDFStatusInvoice();
        // Four candidates: etc, paper, virtual and unknown.
        assertEquals(4, rows.length);
        JSONArray payload = new JSONArray();
        for (DynamicObject row : rows) {
            // The sync payload carries only each candidate's order number.
            payload.add(Collections.singletonMap("orderno", row.getString("orderno")));
        }
        assertTrue(InvoiceIsmcSyncToImcService.executeSyncIsmcInvoice(payload, "SYNC1"));
        DynamicObject synced = reload(etc);
        assertEquals("1", synced.getString("ofdstatus"));
        // The pushed electronic invoice gets its PDF URL from the server's files path. That URL is
        // copied to pdffileurl, and a jpg snapshot is added.
        assertEquals(server.getBaseUrl() + "/files/" + etc.getString("orderno") + ".pdf", synced.getString("fileurl"));
        assertEquals(synced.getString("fileurl"), synced.getString("pdffileurl"));
        assertTrue(synced.getString("snapshoturl").endsWith(".jpg"));
        // 纸票、虚拟UKey：约定的文件路径
        for (DynamicObject invoice : new DynamicObject[]{paper, virtual}) {
            String orderNo = invoice.getString("orderno");
            // The first two characters of the order number form a sub-folder under the seller's
            // jpg folder.
            assertEquals("/dim/invoice/" + SALER + "/jpg/" + orderNo.substring(0, 2) + "/" + orderNo + ".jpg",
                    reload(invoice).getString("snapshoturl"));
        }
        // Unknown to ISMC, so its ofdstatus stays 0 and it is the single candidate left on the
        // second query.
        assertEquals("0", reload(unknown).getString("ofdstatus"));
        assertTrue(server.getMessages().stream().anyMatch(m -> etc.getString("orderno").equals(m.getString("orderno"))));
        assertEquals(0, BusinessDataServiceHelper.load("sim_repair_invoice", "id", new QFilter[0]).length);
        assertEquals(1, InvoiceIsmcSyncToImcService.getNeedSyncPDFStatusInvoice().length);
    }

    @Test
    @Timeout(30)
    void migrationCopiesPastInvoicesDayByDay() {
        // The config starts at yesterday with page size 1 and invoice id 0, so migration reads one
        // invoice per page.
        Date yesterday = DateUtils.addDay(new Date(), -1);
        DynamicObject config = TestSupport.save("sim_wide_config", "salertaxno", SALER, "status", "1",
                "datadate", yesterday, "pagesize", 1, "invoiceid", 0L);
        // 第 4 位为明细可红冲金额：无可红冲金额的发票不进宽表，迁移照常往后翻页
        String[][] invoices = {{"00000011", "0", "0", "100"}, {"00000012", "0", "0", "100"}, {"00000013", "1", "0", "100"},
                {"00000014", "0", "6", "100"}, {"00000015", "0", "0", "0"}};
        for (String[] no : invoices) {
            DynamicObject invoice = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
            invoice.set("salertaxno", SALER);
            invoice.set("invoicecode", "031001900111");
            invoice.set("invoiceno", no[0]);
            invoice.set("issuetype", no[1]);
            invoice.set("issuestatus", "0");
            invoice.set("invoicestatus", no[2]);
            invoice.set("issuetime", yesterday);
            DynamicObject item = invoice.getDynamicObjectCollection("items").addNew();
            item.set("rowtype", "0");
            item.set("goodsname", "大米");
            item.set("itemremainredamount", new BigDecimal(no[3]));
            SaveServiceHelper.save(new DynamicObject[]{invoice});
        }
        // Must step through all five single-invoice pages within the 30-second timeout.
        WideInvoiceSevice.invoiceMigrate(SALER);
        // Sorted by long number, so index 1 holds the larger number, 00000012.
        DynamicObject[] wide = BusinessDataServiceHelper.load("sim_wide_invoice", "longnumber", new QFilter[0], "longnumber");
        assertEquals(2, wide.length);
        assertEquals("03100190011100000012", wide[1].getString("longnumber"));
        DynamicObject migrated = BusinessDataServiceHelper.loadSingle(config.getPkValue(), "sim_wide_config");
        // The data date advances to tomorrow's midnight, and the invoice id cursor is back at 0
        // once the day's pages are done.
        assertEquals(DateUtils.addDay(DateUtils.trunc(new Date()), 1), migrated.getDate("datadate"));
        assertEquals(0L, migrated.getLong("invoiceid"));
    }

    /** 已开具的发票：发票种类、开票来源、购方类型、创建时间 */
    private static DynamicObject issued(String invoiceType, String issueSource, String buyerType, Date createTime) {
        // Each call saves a new row with a fresh order number, issue status 0, issue type 0 and
        // ofdstatus 0, under the shared seller.
        return TestSupport.save("sim_vatinvoice", "orderno", UUID.next(), "invoicetype", invoiceType,
                "issuesource", issueSource, "buyertype", buyerType, "createtime", createTime, "issuestatus", "0",
                "issuetype", "0", "ofdstatus", "0", "salertaxno", SALER, "buyeremail", "buyer@example.com");
    }

    private static DynamicObject reload(DynamicObject invoice) {
        // Reloads by primary key to see the fields written by the sync.
        return BusinessDataServiceHelper.loadSingle(invoice.getPkValue(), "sim_vatinvoice");
    }

    private String error(JSONObject json) {
        // Asserts the 9999 code and returns the message for the caller to compare.
        MsgResponse response = JSON.parseObject(service.addInvoice(json), MsgResponse.class);
        assertEquals("9999", response.getErrorCode());
        return response.getErrorMsg();
    }

    private static DynamicObject invoice(String invoiceNo) {
        // Looks up by invoice number alone, so it relies on one row per number within each test.
        return BusinessDataServiceHelper.loadSingle("sim_vatinvoice", new QFilter("invoiceno", "=", invoiceNo).toArray());
    }

    private static DynamicObject history() {
        // IMP1 is the only history bill the RPA test saves.
        return BusinessDataServiceHelper.loadSingle("sim_his_inv_data_import", new QFilter("billno", "=", "IMP1").toArray());
    }

    private static DynamicObject entry(String taskNo) {
        // Returns the first detail row with the task number, or null when none matches.
        for (DynamicObject row : history().getDynamicObjectCollection("entryentity")) {
            if (taskNo.equals(row.getString("detailtaskno"))) {
                return row;
            }
        }
        return null;
    }

    /** 进项下载的发票报文：一行明细，2 x 50 + 13% 税 */
    private static JSONObject income(String invoiceType, String invoiceStatus, String totalAmount) {
        // The line is 2 x 50 = 100 at rate 0.13, giving 13 tax. totalAmount is a parameter so
        // tests can pass a mismatch such as 200, or -113 for a red invoice.
        JSONObject json = new JSONObject();
        json.put("invoiceType", invoiceType);
        json.put("invoiceCode", "031001900111");
        json.put("invoiceNo", "00000001");
        json.put("invoiceStatus", invoiceStatus);
        json.put("invoiceDate", "2024-05-06 10:00:00");
        json.put("salerName", "销方公司");
        json.put("salerTaxNo", SALER);
        json.put("buyerName", "购方公司");
        json.put("buyerTaxNo", "91310000MA1BUYR01X");
        json.put("invoiceAmount", "100");
        json.put("totalTaxAmount", "13");
        json.put("totalAmount", totalAmount);
        JSONObject item = new JSONObject();
        item.put("goodsName", "*谷物*大米");
        item.put("taxRate", "0.13");
        item.put("num", "2");
        item.put("unitPrice", "50");
        item.put("detailAmount", "100");
        item.put("taxAmount", "13");
        JSONArray items = new JSONArray();
        items.add(item);
        json.put("items", items);
        return json;
    }
}
