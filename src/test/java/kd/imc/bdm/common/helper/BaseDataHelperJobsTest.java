/*
 * Tests helpers that work on original bills, invoices, devices and red information through
 * TestSupport. The cases cover tracing a bill back to an archived source order, loading an
 * archived bill back, writing issued amounts back to an AR bill, refreshing device stock and
 * building red information forms. Each test starts from TestSupport.reset. Form helpers are driven
 * through one AbstractFormPlugin bound to a FormView of sim_original_bill, and the test reads the
 * view's shown forms afterward.
 */
package kd.imc.bdm.common.helper;

import static kd.imc.sim.common.TestSupport.ORG_ID;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.Collections;

import com.alibaba.fastjson.JSON;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.imc.sim.common.TestSupport;
import kd.imc.sim.common.helper.BillHelper;
import kd.imc.sim.common.helper.QueryStockHelper;
import kd.imc.sim.common.helper.RedInfoHelper;
import kd.imc.sim.common.helper.issueinvoice.writeback.AbstractIssueInvoiceWriteBackHelper;
import kd.imc.sim.common.helper.issueinvoice.writeback.IssuedInvoiceWriteBackHelper;

class BaseDataHelperJobsTest {

    /**
     * Helpers read the model values the tests set on view and record the forms they show there.
     */
    private FormView view;
    private AbstractFormPlugin plugin;

    @BeforeEach
    void setUp() {
        TestSupport.reset();
        view = new FormView("sim_original_bill");
        plugin = new AbstractFormPlugin();
        plugin.setView(view);
    }

    @Test
    void archivedBillsAreFoundOnTraceBackAndRevokedOnWriteBack() {
        // The bill_archive config entries name the archive form for sal_order and for
        // sim_original_bill.
        TestSupport.save("bdm_config", "configtype", "bill_archive", "configkey", "sal_order", "configvalue", "sal_order_arch");
        TestSupport.save("bdm_config", "configtype", "bill_archive", "configkey", "sim_original_bill",
                "configvalue", "sim_original_bill_arch");
        DynamicObject bill = TestSupport.save("sim_original_bill", "billsource", "3");
        DynamicObject order = TestSupport.save("sal_order_arch", "billno", "SO-1");
        // The link names the live form sal_order while the order row exists only in
        // sal_order_arch, so the form shown must be the archive one.
        BFTrackerServiceHelper.addLink("sal_order", (Long) order.getPkValue(), 0L, "sim_original_bill", (Long) bill.getPkValue(), 0L);
        assertFalse(BillHelper.originalBillTrackup(plugin, "sim_original_bill", new Object[]{bill.getPkValue()}));
        assertEquals("sal_order_arch", view.getShownForms().get(0).getFormId());

        DynamicObject archived = BusinessDataServiceHelper.newDynamicObject("sim_original_bill_arch");
        archived.set("billno", "OB-1");
        DynamicObject item = archived.getDynamicObjectCollection("sim_original_bill_item").addNew();
        SaveServiceHelper.save(new DynamicObject[]{archived});
        // The archived bill is loaded by id and comes back with its billno and entry id intact,
        // while the row no longer exists in sim_original_bill_arch.
        DynamicObject[] bills = AbstractIssueInvoiceWriteBackHelper.loadOriginalBill(
                Collections.singletonList((Long) archived.getPkValue()), "");
        assertEquals("OB-1", bills[0].getString("billno"));
        assertEquals(item.getPkValue(), bills[0].getDynamicObjectCollection("sim_original_bill_item").get(0).getPkValue());
        assertFalse(QueryServiceHelper.exists("sim_original_bill_arch", archived.getPkValue()));
    }

    @Test
    void issueWriteBackOfAnArBillLogsTheRelationForAr() {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("sim_original_bill");
        bill.set("systemsource", "AR");
        bill.set("orgid", ORG_ID);
        DynamicObject item = bill.getDynamicObjectCollection("sim_original_bill_item").addNew();
        // The bill item holds amount 100, tax 13, num 4 and modelnumrate 2, and the relation row
        // below links it to the invoice for the same amount, tax and num.
        item.set("amount", new BigDecimal("100"));
        item.set("tax", new BigDecimal("13"));
        item.set("num", new BigDecimal("4"));
        item.set("modelnumrate", new BigDecimal("2"));
        SaveServiceHelper.save(new DynamicObject[]{bill});
        DynamicObject invoice = TestSupport.save("sim_vatinvoice", "issuewritebackstatus", "0", "invoicecode", "044001900111",
                "invoiceno", "12345678", "invoiceamount", new BigDecimal("100"), "totaltax", new BigDecimal("13"), "orgid", ORG_ID);
        TestSupport.save("sim_bill_inv_relation", "tbillid", invoice.getPkValue(), "sbillid", bill.getPkValue(), "sdetailid",
                item.getPkValue(), "amount", new BigDecimal("100"), "tax", new BigDecimal("13"), "num", new BigDecimal("4"), "isdelete", "N");

        IssuedInvoiceWriteBackHelper.writeBackIssueAmount2OriginBill(invoice);
        DynamicObject log = QueryServiceHelper.queryOne("invsm_botp_callback_log", "invoiceno,param_tag", null);
        // The logged invoiceno is the invoice code 044001900111 followed by number 12345678, and
        // the logged num is 2, half of the relation's 4, with modelnumrate at 2.
        assertEquals("04400190011112345678", log.getString("invoiceno"));
        assertEquals(0, new BigDecimal("2").compareTo(JSON.parseArray(log.getString("param_tag")).getJSONObject(0).getBigDecimal("num")));
    }

    @Test
    void stockOfAComponentDeviceIsRefreshed() throws Exception {
        TestSupport.startStandInServer().addDevice("661000000915", "91429620OO6VA1939S");
        DynamicObject enterprise = TestSupport.save("bdm_enterprise_baseinfo", "number", "91429620OO6VA1939S");
        TestSupport.save("bdm_tax_equipment", "equipmentno", "661000000915", "equipmenttype", "0", "epinfo", enterprise);
        DynamicObject stock = TestSupport.save("bdm_invoice_stock", "equipmentno", "661000000915", "equipmenttype", "0",
                "taxno", "91429620OO6VA1939S");
        QueryStockHelper.refreshStock(stock);
        // After refreshStock, the stock of the device registered on the server reads 100.
        assertEquals(100, BusinessDataServiceHelper.loadSingle(stock.getPkValue(), "bdm_invoice_stock").getInt("invoicestock"));
        // 主机设备查询库存失败时保留原库存
        TestSupport.save("bdm_tax_equipment", "equipmentno", "499000000099", "equipmenttype", "6", "epinfo", enterprise);
        // Device 499000000099 is never added to the server, and its type 6 is one of the host-mode
        // types EquipmentHelper lists.
        DynamicObject offline = TestSupport.save("bdm_invoice_stock", "equipmentno", "499000000099", "equipmenttype", "6",
                "taxno", "91429620OO6VA1939S", "invoicestock", 30);
        QueryStockHelper.refreshStock(offline);
        assertEquals(30, BusinessDataServiceHelper.loadSingle(offline.getPkValue(), "bdm_invoice_stock").getInt("invoicestock"));
    }

    @Test
    void redInfoFormChecksTheTerminalOfTheDevice() {
        DynamicObject enterprise = TestSupport.save("bdm_enterprise_baseinfo", "number", "91429620OO6VA1939S");
        TestSupport.save("bdm_org", "id", ORG_ID, "epinfo", enterprise);
        // The device is registered with terminal T1 under the enterprise that bdm_org links to
        // ORG_ID.
        TestSupport.save("bdm_tax_equipment", "equipmentno", "499000000001", "equipmenttype", "8",
                "epinfo", enterprise, "terminalno", "T1");
        view.getModel().setValue("jqbh", "499000000001");
        view.getModel().setValue("terminalno", "T2");
        // Terminal T2 fails with the mismatch message EquipmentHelper.checkTerminalNo builds; with
        // T1 the check passes and the empty item list "[]" fails next.
        assertEquals("终端号T2与设备499000000001登记的终端号不一致", assertThrows(KDBizException.class,
                () -> RedInfoHelper.buildInvoiceDynamicObject(plugin, "[]", ORG_ID)).getMessage());
        view.getModel().setValue("terminalno", "T1");
        assertEquals("发票明细不存在", assertThrows(KDBizException.class,
                () -> RedInfoHelper.buildInvoiceDynamicObject(plugin, "[]", ORG_ID)).getMessage());

        // 库中还没有红字信息表时，表单上的销方税号也带到信息表
        DynamicObject blue = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
        blue.set("salertaxno", "91429620OO6VA1939S");
        // fillInOriginalInvoice fills the form from the blue invoice; with applicant "0" and one
        // item of -100 amount and -13 tax, the seller tax number ends up in both salertaxno and
        // applytaxno.
        RedInfoHelper.fillInOriginalInvoice(plugin, blue);
        view.getModel().setValue("applicant", "0");
        DynamicObject redInfo = RedInfoHelper.buildInvoiceDynamicObject(plugin, "[{\"xmje\":\"-100\",\"se\":\"-13\"}]", ORG_ID);
        assertEquals("91429620OO6VA1939S", redInfo.getString("salertaxno"));
        assertEquals("91429620OO6VA1939S", redInfo.getString("applytaxno"));
    }
}
