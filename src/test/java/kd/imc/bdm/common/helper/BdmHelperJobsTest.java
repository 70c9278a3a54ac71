/*
 * Runs end-to-end helper jobs against records seeded through TestSupport, then checks the stored
 * or returned result. The jobs are: tax on a reduced-rate bill line, the negative-bill tax
 * tolerance, voiding an invoice, the rollback app log, turning red info into an invoice, and the
 * buyer mobile check. Each test calls TestSupport.reset first, so no seeded record, parameter or
 * registered service carries over between tests.
 */
package kd.imc.bdm.common.helper;

import static kd.imc.sim.common.TestSupport.ORG_ID;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.dto.BillDetailVo;
import kd.imc.bdm.common.dto.BillVo;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.sim.common.TestSupport;
import kd.imc.sim.common.helper.BillHelper;
import kd.imc.sim.common.helper.BillPushSetValueHelper;
import kd.imc.sim.common.helper.BillRollbackHelper;
import kd.imc.sim.common.helper.InvoiceCancelHelper;
import kd.imc.sim.common.helper.RedInfoHelper;
import kd.imc.sim.common.model.invoice.ZzstsglEnum;
import kd.imc.sim.common.service.InvoiceCheckService;

/**
 * 首版代码中经由本组帮助类完成的作业
 */
class BdmHelperJobsTest {

    @BeforeEach
    void setUp() {
        // Clears the data seeded by the previous test so that each test starts from an empty
        // store.
        TestSupport.reset();
    }

    @Test
    void pushedAllElectronicBillLineReducedToOnePointFiveGetsItsTax() {
        BillVo bill = new BillVo();
        bill.setInvoiceType("82");
        bill.setBillNo("B1");
        BillDetailVo detail = new BillDetailVo();
        detail.setTaxRate("0.015");
        detail.setPrivilegeContent(ZzstsglEnum.TEN.getDescription());
        detail.setIncludeTaxAmount(new BigDecimal("10500"));
        detail.setAmount(new BigDecimal("10500"));
        // The line is priced tax-inclusive at 10500 with rate 0.015. The expected tax 150.00
        // equals 10500 / 1.05 × 0.015, and the helper then lowers the amount to 10500 − 150 =
        // 10350.00.
        BillPushSetValueHelper.setDetailHS(bill, detail, 1);
        assertEquals(new BigDecimal("150.00"), detail.getTaxAmount());
        assertEquals(new BigDecimal("10350.00"), detail.getAmount());
    }

    @Test
    void negativeBillTaxDifferenceIsCheckedAgainstTheOrgTolerance() {
        // The org's sim tolerance is 0.06, and the red confirm bill that matches on infocode
        // carries −13.00 of tax.
        TestSupport.save("bdm_system_parameter", "org", ORG_ID, "app", "sim", "negativebilldiff", new BigDecimal("0.06"));
        TestSupport.save("sim_red_confirm_bill", "number", "44030000000000000001", "totaltax", new BigDecimal("-13.00"));
        DynamicObject bill = TestSupport.save("sim_original_bill", "billno", "OB-1", "orgid", ORG_ID,
                "infocode", "44030000000000000001", "totaltax", new BigDecimal("-12.95"));
        // At −12.95 the difference is 0.05, which is within 0.06, so no exception is thrown and
        // the returned text names the bill OB-1.
        assertTrue(BillHelper.getNegativeBillDiffError(new DynamicObject[]{bill}).toString().contains("OB-1"));
        bill.set("totaltax", new BigDecimal("-12.90"));
        // At −12.90 the difference grows to 0.10, which exceeds 0.06, so the call throws a
        // KDBizException instead of returning.
        assertThrows(KDBizException.class, () -> BillHelper.getNegativeBillDiffError(new DynamicObject[]{bill}));
    }

    @Test
    void voidingAnInvoiceReleasesItsUseAmountLog() {
        DynamicObject invoice = TestSupport.save("sim_vatinvoice", "orderno", "V1", "orgid", ORG_ID, "invoicetype", "007",
                "issuetype", "0", "invoicestatus", "0", "invoiceamount", new BigDecimal("100"));
        // Creates the use-amount log for order V1, so the void has a log to release.
        IssuePolicyHelper.makeIssuePolicy(invoice);
        // After the void, the stored invoice must read status "6" and no log may remain for order
        // V1.
        InvoiceCancelHelper.updateInvoiceAbolishStatus(invoice, "tester", "开票有误", "sim_vatinvoice");
        assertEquals("6", BusinessDataServiceHelper.loadSingle(invoice.getPkValue(), "sim_vatinvoice").getString("invoicestatus"));
        assertEquals(0, BusinessDataServiceHelper.load("bdm_use_amount_log", "id", new QFilter("orderno", "=", "V1").toArray()).length);
    }

    @Test
    void rollbackWritesOneAppLogPerBill() {
        List<AppLogInfo> logs = new ArrayList<>();
        // The lambda stands in as the log service and collects every AppLogInfo passed to it into
        // the logs list.
        ServiceFactory.register(ILogService.class, logs::addAll);
        FormView view = new FormView("sim_invoice_wait");
        view.getFormShowParameter().setAppId("sim");
        AbstractFormPlugin plugin = new AbstractFormPlugin();
        plugin.setView(view);
        // The bill sets no org, yet the log is expected to carry ORG_ID, and it takes its app id
        // "sim" from the view's show parameter.
        BillRollbackHelper.saveAppLog(plugin, Collections.singletonList(TestSupport.save("sim_original_bill", "billno", "OB-9")), "sim_invoice_wait");
        assertEquals(1, logs.size());
        assertEquals("待开回撤", logs.get(0).getOpName());
        assertEquals(Long.valueOf(ORG_ID), logs.get(0).getOrgID());
        assertEquals("sim", logs.get(0).getBizAppID());
    }

    @Test
    void auditedRedInfoBecomesARedInvoiceWithTheStatutoryRemark() {
        DynamicObject enterprise = TestSupport.save("bdm_enterprise_baseinfo", "number", "91440300MA5G000001");
        // Links equipment J1 to the enterprise whose number matches the red info's salertaxno and
        // jqbh.
        TestSupport.save("bdm_tax_equipment", "equipmentno", "J1", "equipmenttype", "0", "epinfo", enterprise);
        DynamicObject redInfo = TestSupport.save("sim_red_info", "infocode", "4403012312000123", "jqbh", "J1",
                "salertaxno", "91440300MA5G000001", "org", ORG_ID, "orderno", "R1", "applyreason", "退货",
                "originalinvoicecode", "044031900111", "originalinvoiceno", "12345678");
        // The remark is the fixed red-info text followed by the applyreason, and issuesource is
        // set to "0".
        DynamicObject invoice = RedInfoHelper.redInfoToInvoice(redInfo);
        assertEquals("开具红字发票信息表编号:4403012312000123。对应正数发票代码:044031900111,号码:12345678 退货",
                invoice.getString("remark"));
        assertEquals("0", invoice.getString("issuesource"));
    }

    @Test
    void buyerMobileIsCheckedBeforeIssuing() {
        InvoiceCheckService.checkMobile("13800138000");
        // An 11-digit mobile passes, while a landline written with a dash throws MsgException.
        assertThrows(MsgException.class, () -> InvoiceCheckService.checkMobile("0755-12345678"));
    }
}
