/*
 * Drives IssueInvoiceService through whole issuing flows: paper, virtual-key and all-electronic
 * vehicle invoices, server-issued and red invoices, callbacks with RIM sync, and the pipeline's
 * refusals. Each test starts from a reset store, a freshly started HTTP server and one seller
 * enterprise. device() registers a machine number both on the server and as bdm_tax_equipment of a
 * given type. invoice(), vehicle() and redOf() build the documents to issue, and load() reads
 * issued invoices back by order number.
 */
package kd.imc.sim.common.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.imc.bdm.common.dto.ComponentResponse;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.UUID;
import kd.imc.sim.common.TestSupport;
import kd.imc.sim.common.dto.vehicle.VehicleInvoiceIssueResponseDTO;
import kd.imc.sim.common.service.issueinvoice.IIssueInvoice;
import standin.server.StandInServer;

class IssuePipelineJobsTest {

    /**
     * Seller tax number used for the enterprise, for each device and for every invoice.
     */
    private static final String TAX_NO = "91110108MA01PIPE1X";
    private static final String BUYER_TAX_NO = "91110108MA01BUYR2X";

    private StandInServer server;
    private DynamicObject enterprise;

    @BeforeEach
    void setUp() throws Exception {
        TestSupport.reset();
        server = TestSupport.startStandInServer();
        // The seller enterprise that each device row points to through epinfo.
        enterprise = TestSupport.save("bdm_enterprise_baseinfo", "number", TAX_NO, "name", "销方公司");
    }

    @Test
    void paperVehicleInvoiceIsIssuedAndRedFlushedThroughTheComponent() {
        device("0", "661100000701");
        DynamicObject vehicle = vehicle("006", "661100000701");
        // Issuing through the component returns code and number in the DTO. The error code is
        // copied onto the DTO before the handler runs; the handler then stores the number, status
        // 0 and ofdstatus 3.
        ComponentResponse<VehicleInvoiceIssueResponseDTO> issued = IssueInvoiceService.doIssueVehicleInvoice(vehicle);
        assertEquals("0000", issued.getErrcode(), issued.getDescription());
        assertEquals("0", vehicle.getString("issuesource"));
        VehicleInvoiceIssueResponseDTO dto = issued.getResponse();
        dto.setErrorCode(issued.getErrcode());
        IssueInvoiceService.handleVehicleInvoiceIssueResponse(dto, vehicle);
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(vehicle.getPkValue(), "sim_vatinvoice_vehicles");
        assertEquals(dto.getFphm(), saved.getString("invoiceno"));
        assertEquals("0", saved.getString("invoicestatus"));
        assertEquals("3", saved.getString("ofdstatus"));

        // Red-flushing the saved vehicle invoice sends data whose fpdm equals the blue invoice
        // code.
        JSONObject red = IssueInvoiceService.doRedVehicleInvoice(saved);
        assertEquals("0000", red.getString("errcode"), red.getString("description"));
        assertEquals(dto.getFpdm(), JSON.parseObject(red.getString("sjd")).getString("fpdm"));

        // 虚拟UKey：不调组件服务，返回造出的代码号码
        device("3", "VU0000000702");
        // Type 3 device; its returned codes are checked only for shape: a 10-digit code and an
        // 8-digit number.
        DynamicObject virtual = vehicle("006", "VU0000000702");
        VehicleInvoiceIssueResponseDTO fabricated = IssueInvoiceService.doIssueVehicleInvoice(virtual).getResponse();
        assertTrue(fabricated.getFpdm().matches("\\d{10}") && fabricated.getFphm().matches("\\d{8}"));
        JSONObject redSjd = JSON.parseObject(IssueInvoiceService.doRedVehicleInvoice(virtual).getString("sjd"));
        assertTrue(redSjd.getString("fphm").matches("\\d{8}"));
    }

    @Test
    void allEleVehicleInvoiceIsSubmittedToTheRpaChannel() {
        // The tax class number matches the vehicle's goods code 1090305.
        TestSupport.save("bdm_taxclasscode", "number", "1090305", "simplename", "机动车");
        DynamicObject vehicle = vehicle("83", "");
        MsgResponse response = IssueInvoiceService.doIssueEleVehicleInvoice(vehicle);
        // The result is SUBMITED rather than success, followed by issue source 12 and an async
        // record with channel rpa.
        assertEquals(ErrorType.SUBMITED.getCode(), response.getErrorCode(), response.getErrorMsg());
        assertEquals("12", vehicle.getString("issuesource"));
        assertEquals("rpa", QueryServiceHelper.queryOne("sim_async_issue_invoice", "issuechannel",
                new QFilter("orderno", "=", vehicle.getString("orderno")).toArray()).getString("issuechannel"));
        // Feeding the submitted response back through the handler sets the saved issue status to
        // 3.
        IssueInvoiceService.handleVehicleInvoiceIssueResponse(IssueInvoiceService.wrapMsgResponse(response), vehicle);
        assertEquals("3", BusinessDataServiceHelper.loadSingle(vehicle.getPkValue(), "sim_vatinvoice_vehicles")
                .getString("issuestatus"));
    }

    @Test
    void bwServerInvoiceIsIssuedThroughThePipeline() {
        device("8", "499000000703");
        DynamicObject invoice = invoice("007", "499000000703", new BigDecimal("100"));
        MsgResponse response = IssueInvoiceService.doIssueInvoice(invoice);
        assertEquals("0000", response.getErrorCode(), response.getErrorMsg());
        DynamicObject saved = load(invoice.getString("orderno"));
        assertEquals("8", saved.getString("issuesource"));
        // A type 8 device gives an 8-digit number, and the invoice's own order number becomes its
        // third serial number.
        assertTrue(saved.getString("invoiceno").matches("\\d{8}"));
        assertEquals(invoice.getString("orderno"), saved.getString("thirdserialno"));
    }

    @Test
    void redInvoicesUpdateTheBlueInvoiceAndTheRedInfo() {
        device("0", "661100000704");
        // Blue invoice of 100 + 13 tax, issued first.
        DynamicObject blue = invoice("004", "661100000704", new BigDecimal("100"));
        assertEquals("0000", IssueInvoiceService.doIssueInvoice(blue).getErrorCode());
        // Red info row whose code the first red invoice carries.
        TestSupport.save("sim_red_info", "infocode", "1101082412010001");

        // A -50 red invoice linked to the blue item. It leaves 100 - 50 = 50 remaining, can-red
        // tax 13 - 6.5 = 6.5, and blue status 2.
        DynamicObject red = redOf(blue, "1101082412010001");
        assertEquals("0000", IssueInvoiceService.doIssueInvoice(red).getErrorCode());
        DynamicObject storedBlue = load(blue.getString("orderno"));
        assertEquals(0, new BigDecimal("50").compareTo(storedBlue.getBigDecimal("remainredamount")));
        assertEquals(0, new BigDecimal("6.5").compareTo(storedBlue.getBigDecimal("canredtaxamount")));
        assertEquals(0, new BigDecimal("50").compareTo(storedBlue.getDynamicObjectCollection("items").get(0)
                .getBigDecimal("itemremainredamount")));
        assertEquals("2", storedBlue.getString("invoicestatus"));
        DynamicObject redInfo = BusinessDataServiceHelper.loadSingle("sim_red_info",
                new QFilter("infocode", "=", "1101082412010001").toArray());
        // The red info record takes the red invoice's number and status 4.
        assertEquals(load(red.getString("orderno")).getString("invoiceno"), redInfo.getString("invoiceno"));
        assertEquals("4", redInfo.getString("status"));

        // A second -50 red invoice without an info code brings the remaining amount to 0 and the
        // blue status to 3.
        assertEquals("0000", IssueInvoiceService.doIssueInvoice(redOf(blue, "")).getErrorCode());
        storedBlue = load(blue.getString("orderno"));
        assertEquals("3", storedBlue.getString("invoicestatus"));
        assertEquals(0, BigDecimal.ZERO.compareTo(storedBlue.getBigDecimal("remainredamount")));
    }

    @Test
    void issuedInvoiceIsCalledBackAndSyncedToRim() {
        List<Map<String, Object>> rimCalls = new CopyOnWriteArrayList<>();
        // Registers an in-test RIM handler that records each call's parameters. The copy-on-write
        // list lets the test read it while other threads append.
        DispatchServiceHelper.register("rim", "FpzsService", new Object() {
            public Object syncSimInvoice(Map<String, Object> param) {
                rimCalls.add(param);
                return null;
            }
        });
        DynamicObject buyer = TestSupport.save("bdm_enterprise_baseinfo", "number", BUYER_TAX_NO);
        // Buyer org whose id the RIM call is expected to carry as buyerOrgId.
        DynamicObject buyerOrg = TestSupport.save("bdm_org", "epinfo", buyer, "enterprisemainorg", "1");
        TestSupport.save("invsm_callback_config", "business_system_code", "EAS1", "url", server.getBaseUrl() + "/callback/eas/pipe");
        device("0", "661100000705");
        DynamicObject invoice = invoice("007", "661100000705", new BigDecimal("100"));
        invoice.set("systemsource", "EAS1");
        assertEquals("0000", IssueInvoiceService.doIssueInvoice(invoice).getErrorCode());
        QFilter logFilter = new QFilter("orderno", "=", invoice.getString("orderno"));
        // The callback log and the RIM call appear asynchronously, so both are polled.
        waitFor(() -> QueryServiceHelper.exists("invsm_callback_log", new QFilter[]{logFilter, new QFilter("status", "=", "1")}));
        waitFor(() -> !rimCalls.isEmpty());
        assertEquals(buyerOrg.getPkValue(), rimCalls.get(0).get("buyerOrgId"));

        // 回调日志不存在时重新回调，已有日志时不再回调
        DeleteServiceHelper.delete("invsm_callback_log", logFilter.toArray());
        int callbacks = server.getCallbacks().size();
        IssueInvoiceService.syncInvoiceCallback(load(invoice.getString("orderno")));
        IssueInvoiceService.syncInvoiceCallback(load(invoice.getString("orderno")));
        assertEquals(callbacks + 1, server.getCallbacks().size());
    }

    @Test
    void pipelineRefusesWhatItCannotIssue() throws Exception {
        device("0", "661100000706");
        DynamicObject invoice = invoice("007", "661100000706", new BigDecimal("100"));
        // Holds the per-order issue lock on this thread, so the issue on another thread finds it
        // taken. Unlocking only after get() keeps it held for the whole call.
        DLock held = DLock.create("imc_doIssueInvoice_" + invoice.getString("orderno"));
        assertTrue(held.tryLock());
        MsgResponse busy = CompletableFuture.supplyAsync(() -> IssueInvoiceService.doIssueInvoice(invoice)).get();
        held.unlock();
        assertEquals("该发票正在开票中，请稍后再试", busy.getErrorMsg());

        // A machine number never registered through device() gives a not-found message naming it.
        MsgResponse unknownDevice = IssueInvoiceService.doIssueInvoice(invoice("007", "661100007999", new BigDecimal("100")));
        assertTrue(unknownDevice.getErrorMsg().contains("不存在设备编号661100007999"), unknownDevice.getErrorMsg());

        // 配置的开票实现：support 抛异常时不支持；成功却无开票日期时开票异常
        TestSupport.save("bdm_config", "configtype", "imc_sim_issue_invoice_service", "configkey", "imcTest",
                "configvalue", TestChannel.class.getName());
        DynamicObject throwing = invoice("007", "661100000706", new BigDecimal("100"));
        throwing.set("remark", "THROW");
        // A throwing support() is reported as an unsupported issuing mode instead of propagating.
        assertEquals("暂不支持该开票方式", IssueInvoiceService.doIssueInvoice(throwing).getErrorMsg());
        MsgResponse noIssueTime = IssueInvoiceService.doIssueInvoice(invoice("007", "661100000706", new BigDecimal("100")));
        // A success with an empty issuetime is reported as an issuing error.
        assertEquals("开票异常! 开票日期为空", noIssueTime.getErrorMsg());
    }

    /** 客户配置的开票实现：备注为 THROW 时 support 抛异常，否则返回无开票日期的成功结果 */
    public static class TestChannel implements IIssueInvoice {
        @Override
        public boolean support(DynamicObject invoice) {
            // Throws only for the remark set by the test, so other invoices reach issue().
            if ("THROW".equals(invoice.getString("remark"))) {
                throw new IllegalStateException("channel down");
            }
            return true;
        }

        @Override
        public MsgResponse issue(DynamicObject invoice) {
            MsgResponse response = new MsgResponse();
            response.setErrorCode(ErrorType.SUCCESS.getCode());
            // The empty issuetime is what triggers the empty-date error in the test.
            response.setRespData("{\"invoicecode\":\"110108240101\",\"invoiceno\":\"00000001\",\"issuetime\":\"\"}");
            return response;
        }
    }

    private void device(String type, String jqbh) {
        // Registers the machine number with the server under the seller tax number, then saves
        // equipment of the given type linked to the enterprise.
        server.addDevice(jqbh, TAX_NO);
        TestSupport.save("bdm_tax_equipment", "equipmentno", jqbh, "equipmenttype", type, "epinfo", enterprise);
    }

    private static DynamicObject load(String orderNo) {
        return BusinessDataServiceHelper.loadSingle("sim_vatinvoice", new QFilter("orderno", "=", orderNo).toArray());
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls up to 100 times at 50 ms, about five seconds, then asserts once more so a timeout
        // fails as an assertion.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling.
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    private static DynamicObject vehicle(String invoiceType, String jqbh) {
        // Saved right away with amount 100000, tax 13000 at 13%, total 113000 and goods code
        // 1090305.
        return TestSupport.save("sim_vatinvoice_vehicles", "orderno", UUID.next(), "orgid", TestSupport.ORG_ID,
                "invoicetype", invoiceType, "issuetype", "0", "jqbh", jqbh, "salertaxno", TAX_NO, "salername", "销方公司",
                "buyername", "购车人", "buyertaxno", BUYER_TAX_NO, "vehicletype", "轿车", "vehicleidcode", "LSVAA4180E2000001",
                "goodscode", "1090305", "taxrate", "0.13", "invoiceamount", new BigDecimal("100000"),
                "totaltax", new BigDecimal("13000"), "totalamount", new BigDecimal("113000"), "drawer", "张三");
    }

    private static DynamicObject redOf(DynamicObject blue, String infoCode) {
        // A half-amount red invoice: -50 gives tax -6.5 and num -1 in invoice().
        DynamicObject red = invoice("004", blue.getString("jqbh"), new BigDecimal("-50"));
        red.set("issuetype", "1");
        red.set("infocode", infoCode);
        red.set("originalinvoicecode", blue.getString("invoicecode"));
        red.set("originalinvoiceno", blue.getString("invoiceno"));
        // The blue item id is read from the stored blue invoice, so the blue invoice must have
        // been issued first.
        red.getDynamicObjectCollection("items").get(0).set("originalinvoiceitemid",
                load(blue.getString("orderno")).getDynamicObjectCollection("items").get(0).getPkValue());
        return red;
    }

    private static DynamicObject invoice(String invoiceType, String jqbh, BigDecimal amount) {
        // Tax is 13% of the amount: 100 gives 13 and a total of 113.
        BigDecimal tax = amount.multiply(new BigDecimal("0.13"));
        DynamicObject invoice = set(BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice"), "orderno", UUID.next(),
                "orgid", TestSupport.ORG_ID, "invoicetype", invoiceType, "issuetype", "0", "specialtype", "00", "jqbh", jqbh,
                "salertaxno", TAX_NO, "salername", "销方公司", "saleraddr", "北京市海淀区 010-12345678", "salerbank", "工商银行 0200001",
                "buyername", "购方公司", "buyertaxno", BUYER_TAX_NO, "buyeraddr", "北京市朝阳区 010-87654321",
                "buyerbank", "建设银行 0300001", "drawer", "张三", "deduction", BigDecimal.ZERO, "invoiceamount", amount,
                "totaltax", tax, "totalamount", amount.add(tax));
        set(invoice.getDynamicObjectCollection("items").addNew(), "rowtype", "0", "goodsname", "办公用品", "goodscode", "1090141",
                "num", amount.divide(new BigDecimal("50")), "unitprice", new BigDecimal("50"), "amount", amount,
                "taxrate", "0.13", "tax", tax, "taxamount", amount.add(tax));
        return invoice;
    }

    private static DynamicObject set(DynamicObject object, Object... nameValues) {
        // Takes alternating name and value arguments; an odd count throws on the missing value.
        for (int i = 0; i < nameValues.length; i += 2) {
            object.set((String) nameValues[i], nameValues[i + 1]);
        }
        return object;
    }
}
