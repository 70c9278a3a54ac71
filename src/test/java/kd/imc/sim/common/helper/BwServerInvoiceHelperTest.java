/*
 * Tests the invoice helpers against a local invoice server that each test starts fresh, with one
 * device registered under one tax number. Most tests first issue an invoice through the
 * server-side issue implementation and then use its returned code and number to check stock
 * queries, voiding, red-info upload and host-mode calls. setUp resets shared test state before
 * starting the server, so each test begins with no earlier invoices or devices.
 */
package kd.imc.sim.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.UUID;
import kd.imc.sim.common.TestSupport;
import kd.imc.sim.common.service.issueinvoice.impl.BwServerIssueInvoiceImpl;
import kd.imc.sim.common.vo.openapi.InvoiceStockVo;
import standin.server.StandInServer;

class BwServerInvoiceHelperTest {

    /**
     * Shared by the server's device registration, the equipment record and every invoice field, so
     * helpers can find the device from any of them.
     */
    private static final String TAX_NO = "91110108MA01BWSV3X";
    private static final String DEVICE = "BW0000000401";

    private StandInServer server;

    @BeforeEach
    void setUp() throws Exception {
        TestSupport.reset();
        server = TestSupport.startStandInServer();
        server.addDevice(DEVICE, TAX_NO);
        // The device is registered both on the server and as a tax-equipment record; its equipment
        // type matches the issue source and the first argument of queryStock.
        TestSupport.save("bdm_tax_equipment", "equipmentno", DEVICE, "equipmenttype", "8");
    }

    @Test
    void stockIsCountedPerInvoiceType() {
        issueOnBwServer();
        InvoiceStockVo stock = QueryStockHelper.queryStock("8", DEVICE, TAX_NO, "T01");
        assertTrue(stock.getSuccess());
        // One issued invoice of type 007 lowers the ordinary stock from 100 to 99, while the
        // special stock stays at 100.
        assertEquals(99, stock.getInvoiceStock());
        assertEquals(100, stock.getSpecialInvoiceStock());

        // An unregistered device gives an unsuccessful result rather than an exception, and its
        // error message names the device.
        InvoiceStockVo unknown = QueryStockHelper.queryStock("8", "NO-DEVICE", TAX_NO, "T01");
        assertFalse(unknown.getSuccess());
        assertTrue(unknown.getErrorMsg().contains("NO-DEVICE"));
    }

    @Test
    void voidsAnIssuedInvoice() {
        DynamicObject invoice = issueOnBwServer();
        invoice.set("invoicestatus", "0");
        invoice.set("billstatus", "D");
        invoice.set("issuetime", new Date());
        // The invoice is saved first so that loadSingle below finds it by primary key and sees
        // what cancelInvoice wrote.
        SaveServiceHelper.save(new DynamicObject[]{invoice});
        InvoiceCancelHelper.cancelInvoice(invoice, "tester", "填写有误");
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(invoice.getPkValue(), "sim_vatinvoice");
        assertEquals("tester", saved.getString("invalider"));
        assertEquals("填写有误", saved.getString("abolishreason"));

        // 税控端已作废的发票不能再次作废
        MsgResponse again = new MsgResponse();
        // The failure comes back as the error code in the MsgResponse passed in, not as an
        // exception.
        BwServerInvoiceHelper.invoiceAbolish(invoice, again);
        assertEquals("6011", again.getErrorCode());
    }

    @Test
    void salerUploadsRedInfoAndGetsItsCode() {
        DynamicObject blue = issueOnBwServer();
        DynamicObject redInfo = BusinessDataServiceHelper.newDynamicObject("sim_red_info");
        redInfo.set("applicant", "0");
        redInfo.set("jqbh", DEVICE);
        redInfo.set("salertaxno", TAX_NO);
        redInfo.set("infoserialno", "RI0001");
        redInfo.set("originalinvoicecode", blue.getString("invoicecode"));
        redInfo.set("originalinvoiceno", blue.getString("invoiceno"));
        List<DynamicObject> successObjs = new ArrayList<>();
        OperationResult result = new OperationResult();
        // A successful upload adds the record to successObjs and fills in a 16-character infocode
        // and status 3.
        RedInfoHelper.submitBwServerRedInfo(successObjs, redInfo, result);
        assertEquals(1, successObjs.size());
        assertEquals(16, redInfo.getString("infocode").length());
        assertEquals("3", redInfo.getString("status"));

        redInfo.set("applicant", "1");
        // With applicant 1 the submission fails, and the failure is collected in result instead of
        // being thrown.
        RedInfoHelper.submitBwServerRedInfo(successObjs, redInfo, result);
        assertEquals(1, result.getAllErrorInfo().size());
    }

    @Test
    void hostModeReusesTheResponseHandling() {
        // This device is registered only on the server, with no equipment record, because the
        // host-mode helpers take the device number directly.
        server.addDevice("HM0000000402", TAX_NO);
        MsgResponse blank = HostModeInvoiceHelper.blankInvoiceAbolish(TAX_NO, "007", "HM0000000402");
        assertEquals("0000", blank.getErrorCode());
        assertEquals("6", JSON.parseObject(blank.getRespData()).getString("invoicestatus"));
        // After the one blank voiding above, the stock read for type 007 is 99.
        assertEquals(99, HostModeInvoiceHelper.getStockIntValue(TAX_NO, "007", "HM0000000402"));
        assertThrows(RuntimeException.class, () -> HostModeInvoiceHelper.getStockIntValue(TAX_NO, "007", "NO-DEVICE"));
    }

    /** 在百望服务器开一张普通纸质发票，返回带代码号码的发票 */
    private static DynamicObject issueOnBwServer() {
        DynamicObject invoice = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
        // A new order number is generated on each call.
        invoice.set("orderno", UUID.next());
        invoice.set("invoicetype", "007");
        invoice.set("issuesource", "8");
        invoice.set("issuetype", "0");
        invoice.set("jqbh", DEVICE);
        invoice.set("salertaxno", TAX_NO);
        invoice.set("totalamount", new BigDecimal("113"));
        MsgResponse response = new BwServerIssueInvoiceImpl().issue(invoice);
        JSONObject issued = JSON.parseObject(response.getRespData());
        // The code and number from the JSON response are copied onto the invoice so that the later
        // helpers can identify it on the server.
        invoice.set("invoicecode", issued.getString("invoicecode"));
        invoice.set("invoiceno", issued.getString("invoiceno"));
        return invoice;
    }
}
