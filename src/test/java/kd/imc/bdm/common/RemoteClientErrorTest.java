/*
 * JUnit tests for how each remote client reports outcomes to its caller. The component issue path
 * turns results into MsgResponse codes, and the host-mode call throws MsgException. The
 * all-electronic and taxpayer services return error codes, return null or throw. Business-system
 * callbacks are posted and logged. Each test starts from TestSupport.reset and a local test server
 * with one device registered under TAX_NO.
 */
package kd.imc.bdm.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.component.ComponentResponseHandler;
import kd.imc.bdm.common.dto.allele.AllEleRequestDTO;
import kd.imc.bdm.common.dto.allele.AllEleResponseDTO;
import kd.imc.bdm.common.helper.AllEleServiceHelper;
import kd.imc.bdm.common.helper.ComponentServiceHelper;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.CallbackHelperUtil;
import kd.imc.bdm.common.util.HTXXUtil;
import kd.imc.bdm.lqpt.service.InvoiceNoService;
import kd.imc.bdm.lqpt.service.TaxpayerService;
import kd.imc.sim.common.TestSupport;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.server.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 远程服务客户端的结果与错误：调用方按这些返回判断成败
 */
class RemoteClientErrorTest {

    /**
     * Shared by the device registered in setUp and by the all-electronic and taxpayer calls.
     */
    private static final String TAX_NO = "91110108MA01ABCD1X";

    /**
     * Kept per test so tests can add risk taxpayers and read the callbacks the server received.
     */
    private StandInServer server;

    @BeforeEach
    void setUp() throws Exception {
        TestSupport.reset();
        server = TestSupport.startStandInServer();
        // Only 661100000001 is registered, and the NO-DEVICE case below relies on that.
        server.addDevice("661100000001", TAX_NO);
    }

    @Test
    void componentIssueResultBecomesMsgResponse() {
        // The red request below differs from this one in kplx and in yfpdm and yfphm, which point
        // at an original invoice that was never issued.
        String blue = "{\"czlx\":\"1\",\"sjd\":{\"fpqqlsh\":\"CT-1\",\"kpzl\":\"2\",\"kplx\":\"0\",\"jshj\":113}}";
        MsgResponse ok = ComponentResponseHandler.handleComponentIssueInvoiceResponse(
                ComponentServiceHelper.doPost(ComponentServiceHelper.getComponentRequestUrl("661100000001"), blue));
        JSONObject issued = JSON.parseObject(ok.getRespData());
        // Success shows as code 0000 with respData holding the issued invoice; only the lengths, 8
        // for invoiceno and 20 for checkcode, are asserted, because the server generates the
        // values.
        assertEquals("0000", ok.getErrorCode());
        assertEquals(8, issued.getString("invoiceno").length());
        assertEquals(20, issued.getString("checkcode").length());

        // An unregistered device number yields code 9999 and a message that names the device, not
        // an exception.
        MsgResponse noDevice = ComponentResponseHandler.handleComponentIssueInvoiceResponse(
                ComponentServiceHelper.doPost(ComponentServiceHelper.getComponentRequestUrl("NO-DEVICE"), blue));
        assertEquals("9999", noDevice.getErrorCode());
        assertTrue(noDevice.getErrorMsg().contains("NO-DEVICE"));

        String red = "{\"czlx\":\"1\",\"sjd\":{\"fpqqlsh\":\"CT-2\",\"kpzl\":\"2\",\"kplx\":\"1\",\"yfpdm\":\"1\",\"yfphm\":\"2\"}}";
        MsgResponse neverIssued = ComponentResponseHandler.handleComponentIssueInvoiceResponse(
                ComponentServiceHelper.doPost(ComponentServiceHelper.getComponentRequestUrl("661100000001"), red));
        assertTrue(neverIssued.getErrorMsg().contains("原蓝字发票"));
    }

    @Test
    void ismcErrorIsThrownAsMsgException() {
        // The host-mode issue result is reused as the void request; voiding it once succeeds, and
        // a second void of the same invoice must throw with code 6011.
        JSONObject invoice = new JSONObject();
        invoice.put("jqbh", "661100000001");
        invoice.put("invoicetype", "007");
        invoice.put("orderno", "HM-1");
        invoice.put("issuetype", "0");
        JSONObject issued = JSON.parseObject(HTXXUtil.callIsmcInvoice(invoice, "HostModeOpenInvoice", "openinvoice"));
        HTXXUtil.callIsmcInvoice(issued, "HostModeOpenInvoice", "invoice_abolish");
        MsgException again = assertThrows(MsgException.class,
                () -> HTXXUtil.callIsmcInvoice(issued, "HostModeOpenInvoice", "invoice_abolish"));
        assertEquals("6011", again.getErrorCode());
        // An invoice number the server never issued also throws, though its code is not checked.
        issued.put("invoiceno", "99999999");
        assertThrows(MsgException.class, () -> HTXXUtil.callIsmcInvoice(issued, "HostModeOpenInvoice", "invoice_abolish"));
    }

    @Test
    void allEleAndLeqiErrors() {
        AllEleRequestDTO query = new AllEleRequestDTO();
        query.setRequest_path("/invoice/queryByOrderNo");
        // Querying an order that has no issued invoice returns success false and code 9999 instead
        // of throwing.
        AllEleResponseDTO<JSONObject> notIssued = AllEleServiceHelper.doPost(TAX_NO, query, JSONObject.class);
        assertFalse(notIssued.getSuccess());
        assertEquals("9999", notIssued.getErrcode());

        DynamicObject invoice = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
        invoice.set("salertaxno", TAX_NO);
        invoice.set("invoiceno", "24110000000000000001");
        assertEquals("9999", AllEleServiceHelper.elePaperInvoiceAbolish(invoice, "开票有误").getErrorCode());

        // An unknown key makes getInvoiceNo return null.
        assertNull(new InvoiceNoService().getInvoiceNo("BAD", new Date()));
        // A normal taxpayer yields a JSON object, while a tax number the server lists as risky
        // makes isRiskTaxPayer throw.
        assertEquals("11101080000", new TaxpayerService().isRiskTaxPayer(TAX_NO).getString("zgswskfjdm"));
        server.addRiskTaxpayer("91110108MA01RISK9X");
        assertThrows(KDBizException.class, () -> new TaxpayerService().isRiskTaxPayer("91110108MA01RISK9X"));
    }

    @Test
    void callbacksReachTheBusinessSystemAndAreLogged() {
        String url = server.getBaseUrl() + "/callback/";
        // CB1 gets its address from bdm_business_system callback_url, and EAS1 gets its address
        // from invsm_callback_config url, both under /callback/.
        TestSupport.save("bdm_business_system", "number", "CB1", "callback_url", url + "cb1");
        TestSupport.save("invsm_callback_config", "business_system_code", "EAS1", "url", url + "eas/eas1");
        DynamicObject invoice = TestSupport.save("sim_vatinvoice", "orderno", "CB-1", "billno", "OB-CB1", "systemsource", "CB1");
        CallbackHelperUtil.sendCallbackMessage(invoice, "CB1", "INVOICE_OPEN");
        CallbackHelperUtil.sendCallbackMessage(invoice, "EAS1", "INVOICE_OPEN");
        // Each send writes one invsm_callback_log row keyed by the invoice's orderno CB-1, which
        // gives two rows, both with status "1".
        List<DynamicObject> logs = Arrays.asList(BusinessDataServiceHelper.load("invsm_callback_log", "status,url",
                new QFilter("orderno", "=", "CB-1").toArray()));
        assertEquals(2, logs.size());
        assertTrue(logs.stream().allMatch(log -> "1".equals(log.getString("status"))));
        assertEquals(1, server.getCallbacks().stream().filter(c -> c.getString("path").endsWith("/cb1")).count());

        // 关闭开具异常回调后不再回调
        TestSupport.save("bdm_config", "configtype", "sim_error_callback", "configkey", "open", "configvalue", "0");
        // With configvalue "0" set for sim_error_callback/open, the error callback adds no log
        // row, so the count stays at 2.
        CallbackHelperUtil.sendErrorCallbackMessage("开票失败", invoice, "INVOICE_OPEN");
        assertEquals(2, BusinessDataServiceHelper.load("invsm_callback_log", "id", new QFilter("orderno", "=", "CB-1").toArray()).length);
    }
}
