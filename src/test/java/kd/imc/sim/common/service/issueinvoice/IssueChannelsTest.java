/*
 * Checks how device-based issue channels are chosen and how each one issues. IssueInvoiceFactory
 * picks the implementation from the invoice's issue source alone, while doIssueInvoice with an
 * empty issue source takes the type from the equipment saved for the invoice's device number. The
 * component channel builds its request data and needs an existing blue invoice to issue a red one;
 * host mode and LY server issuing read device data and report unknown devices. Each test resets
 * data and starts the server, on which devices are registered under TAX_NO.
 */
package kd.imc.sim.common.service.issueinvoice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.UUID;
import kd.imc.sim.common.TestSupport;
import kd.imc.sim.common.helper.LyServerInvoiceHelper;
import kd.imc.sim.common.helper.issueinvoice.BuildInvoiceHelper;
import kd.imc.sim.common.service.IssueInvoiceService;
import kd.imc.sim.common.service.issueinvoice.impl.BlockChainIssueInvoiceImpl;
import kd.imc.sim.common.service.issueinvoice.impl.BwServerIssueInvoiceImpl;
import kd.imc.sim.common.service.issueinvoice.impl.ComponentIssueInvoiceImpl;
import kd.imc.sim.common.service.issueinvoice.impl.HostModeIssueInvoiceImpl;
import kd.imc.sim.common.service.issueinvoice.impl.LyServerIssueInvoiceImpl;
import kd.imc.sim.common.service.issueinvoice.impl.VirtualUkeyIssueInvoiceImpl;
import standin.server.StandInServer;

class IssueChannelsTest {

    private static final String TAX_NO = "91110108MA01ISSU1X";

    /**
     * Used to register device numbers under TAX_NO on the running server before they are issued
     * through.
     */
    private StandInServer server;

    @BeforeEach
    void setUp() throws Exception {
        TestSupport.reset();
        server = TestSupport.startStandInServer();
    }

    @Test
    void factoryChoosesTheChannelOfTheIssueSource() {
        // Pairs of issue source and expected class: sources 4, 6 and 7 share host mode, 9 and 11
        // share the LY server, and "0" is the component channel.
        Object[][] channels = {{"3", VirtualUkeyIssueInvoiceImpl.class}, {"4", HostModeIssueInvoiceImpl.class},
                {"6", HostModeIssueInvoiceImpl.class}, {"7", HostModeIssueInvoiceImpl.class},
                {"9", LyServerIssueInvoiceImpl.class}, {"11", LyServerIssueInvoiceImpl.class},
                {"8", BwServerIssueInvoiceImpl.class}, {"5", BlockChainIssueInvoiceImpl.class},
                {"0", ComponentIssueInvoiceImpl.class}};
        for (Object[] channel : channels) {
            // Device "ANY" is neither saved nor registered, showing the factory needs no device
            // record to choose a class.
            DynamicObject invoice = invoice("007", (String) channel[0], "ANY");
            // The issue source is the assertion message, so a failure names the source that was
            // mapped wrongly.
            assertEquals(channel[1], IssueInvoiceFactory.getIssueInvoice(invoice).getClass(), (String) channel[0]);
        }
    }

    @Test
    void issuesThroughEachDeviceChannel() {
        DynamicObject enterprise = TestSupport.save("bdm_enterprise_baseinfo", "number", TAX_NO, "name", "销方公司");
        // 设备类型、设备编号、发票代码格式：组件、虚拟UKey、主机模式、乐影服务器
        String[][] devices = {{"0", "661100000101", "\\d{12}"}, {"3", "VU0000000102", "\\d{10}"},
                {"6", "HM0000000103", "\\d{12}"}, {"9", "LY0000000104", "\\d{12}"}};
        // The third column is the expected invoice code pattern: 12 digits for component, host
        // mode and LY server, 10 for virtual UKey; numbers are 8 digits on every channel.
        for (String[] device : devices) {
            // Each device is registered on the server under TAX_NO and saved as equipment of its
            // type with terminal T01, both before issuing.
            server.addDevice(device[1], TAX_NO);
            TestSupport.save("bdm_tax_equipment", "equipmentno", device[1], "equipmenttype", device[0],
                    "epinfo", enterprise, "terminalno", "T01");
            // The issue source is left empty; the assertion below shows it is filled from the
            // equipment type of the device number.
            DynamicObject invoice = invoice("007", "", device[1]);
            MsgResponse response = IssueInvoiceService.doIssueInvoice(invoice);
            // The device type heads the failure message so the failing channel is named.
            assertEquals("0000", response.getErrorCode(), device[0] + response.getErrorMsg());
            DynamicObject saved = BusinessDataServiceHelper.loadSingle("sim_vatinvoice",
                    new QFilter("orderno", "=", invoice.getString("orderno")).toArray());
            assertEquals(device[0], saved.getString("issuesource"));
            assertTrue(saved.getString("invoicecode").matches(device[2]), device[0]);
            assertTrue(saved.getString("invoiceno").matches("\\d{8}"), device[0]);
        }
    }

    @Test
    void componentRedInvoiceNeedsItsBlueInvoice() {
        server.addDevice("661100000201", TAX_NO);
        DynamicObject blue = invoice("004", "0", "661100000201");
        // For this 004 invoice the component data holds kpzl "0", jshj 113.00 from total amount
        // 113 with two decimals, xmsl "2" from num 2, and ssflbm from goods code 1090141.
        JSONObject sjd = JSON.parseObject(BuildInvoiceHelper.buildComponentData(blue, "O1")).getJSONObject("sjd");
        assertEquals("0", sjd.getString("kpzl"));
        assertEquals("113.00", sjd.getString("jshj"));
        assertEquals("2", sjd.getJSONArray("items").getJSONObject(0).getString("xmsl"));
        assertEquals("1090141", sjd.getJSONArray("items").getJSONObject(0).getJSONObject("taxcode").getString("ssflbm"));
        // success asserts code 0000 and parses the response data so later steps can read the blue
        // invoice's code and number.
        JSONObject issued = success(new ComponentIssueInvoiceImpl().issue(blue));

        // The red invoice reuses the same device and points at the blue invoice's code and number.
        DynamicObject red = invoice("004", "0", "661100000201");
        red.set("issuetype", "1");
        red.set("originalinvoicecode", issued.getString("invoicecode"));
        red.set("originalinvoiceno", issued.getString("invoiceno"));
        // Only the total amount is negated; the item keeps its positive figures.
        red.set("totalamount", new BigDecimal("-113"));
        // The red invoice gets number 00000002, the one after the blue invoice's number.
        assertEquals("00000002", success(new ComponentIssueInvoiceImpl().issue(red)).getString("invoiceno"));

        // A new order number and an original number the server never issued make the red issue
        // refused with code 9999 and a not-found message.
        red.set("orderno", "RED-OF-NOTHING");
        red.set("originalinvoiceno", "99999999");
        MsgResponse refused = new ComponentIssueInvoiceImpl().issue(red);
        assertEquals("9999", refused.getErrorCode());
        assertTrue(refused.getErrorMsg().contains("不存在"));
    }

    @Test
    void ismcChannelsTakeTheDeviceTerminalAndReportRefusals() {
        // Both devices are registered on the server, but only the LY device gets an equipment
        // record, which carries terminal T02.
        server.addDevice("HM0000000301", TAX_NO);
        server.addDevice("LY0000000302", TAX_NO);
        DynamicObject enterprise = TestSupport.save("bdm_enterprise_baseinfo", "number", TAX_NO);
        TestSupport.save("bdm_tax_equipment", "equipmentno", "LY0000000302", "equipmenttype", "9",
                "epinfo", enterprise, "terminalno", "T02");

        DynamicObject hostMode = invoice("026", "6", "HM0000000301");
        JSONObject issued = success(new HostModeIssueInvoiceImpl().issue(hostMode));
        // Host mode writes the file URL from its response onto the invoice object.
        assertEquals(issued.getString("fileurl"), hostMode.getString("fileurl"));

        DynamicObject lyServer = invoice("007", "9", "LY0000000302");
        issued = success(new LyServerIssueInvoiceImpl().issue(lyServer));
        // The LY server channel copies the terminal number from the equipment record onto the
        // invoice.
        assertEquals("T02", lyServer.getString("terminalno"));
        // Looking up by order number returns the issued invoice, whose fphm field equals the
        // number in the issue response.
        assertEquals(issued.getString("invoiceno"), LyServerInvoiceHelper.getInvoiceByOrderNo(lyServer).getString("fphm"));

        // NO-DEVICE is not registered, and the refusal message names the device number.
        MsgResponse unknownDevice = new HostModeIssueInvoiceImpl().issue(invoice("007", "4", "NO-DEVICE"));
        assertEquals("9999", unknownDevice.getErrorCode());
        assertTrue(unknownDevice.getErrorMsg().contains("NO-DEVICE"));
    }

    /**
     * Fails the test with the response message unless the code is 0000, then returns the parsed
     * response data.
     */
    private static JSONObject success(MsgResponse response) {
        assertEquals("0000", response.getErrorCode(), response.getErrorMsg());
        return JSON.parseObject(response.getRespData());
    }

    /**
     * Each call gets a fresh order number; invoice type, issue source and device number vary, and
     * the amounts always agree: 2 × 50 = 100, tax 13, total 113.
     */
    private static DynamicObject invoice(String invoiceType, String issueSource, String jqbh) {
        DynamicObject invoice = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
        invoice.set("orderno", UUID.next());
        invoice.set("orgid", TestSupport.ORG_ID);
        invoice.set("invoicetype", invoiceType);
        invoice.set("issuesource", issueSource);
        invoice.set("issuetype", "0");
        invoice.set("specialtype", "00");
        invoice.set("jqbh", jqbh);
        invoice.set("salertaxno", TAX_NO);
        invoice.set("salername", "销方公司");
        invoice.set("saleraddr", "北京市海淀区 010-12345678");
        invoice.set("salerbank", "工商银行 0200001");
        invoice.set("buyername", "购方公司");
        invoice.set("buyertaxno", "91110108MA01BUYR2X");
        invoice.set("drawer", "张三");
        invoice.set("deduction", BigDecimal.ZERO);
        invoice.set("invoiceamount", new BigDecimal("100"));
        invoice.set("totaltax", new BigDecimal("13"));
        invoice.set("totalamount", new BigDecimal("113"));
        DynamicObject item = invoice.getDynamicObjectCollection("items").addNew();
        item.set("rowtype", "0");
        item.set("goodsname", "办公用品");
        item.set("goodscode", "1090141");
        item.set("num", new BigDecimal("2"));
        item.set("unitprice", new BigDecimal("50"));
        item.set("amount", new BigDecimal("100"));
        item.set("taxrate", "0.13");
        item.set("tax", new BigDecimal("13"));
        item.set("taxamount", new BigDecimal("113"));
        return invoice;
    }
}
