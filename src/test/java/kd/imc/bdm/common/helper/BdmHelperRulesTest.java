/*
 * Checks single-call rules of the helpers: reduced-rate tax, the red-info remark, mobile and card
 * number checks, id filters, per-org system parameters and message settings, saving buyer titles,
 * and checking for invoice files. Data comes from TestSupport.save or unsaved newDynamicObject
 * instances. TestSupport.reset runs before each test, so defaults such as a zero tolerance or a
 * DEFAULT check-phone code appear whenever nothing has been saved.
 */
package kd.imc.bdm.common.helper;

import static kd.imc.sim.common.TestSupport.ORG_ID;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.constant.CheckPhoneEnum;
import kd.imc.bdm.common.helper.cache.MsgAuthSettingCacheHelper;
import kd.imc.bdm.common.helper.invoice.ReduceOnePoint5Helper;
import kd.imc.bdm.common.helper.invoice.RemarkTemplateHelper;
import kd.imc.bdm.common.invoicecallback.impl.InvoiceCallBackServiceImpl;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.sim.common.TestSupport;

class BdmHelperRulesTest {

    @BeforeEach
    void setUp() {
        // Empties the store, so the default-value asserts below see no earlier settings.
        TestSupport.reset();
    }

    @Test
    void reducedRateTaxIsOnePointFivePercentOfTheFivePercentBase() {
        BigDecimal rate = new BigDecimal("0.015");
        // 10500 / 1.05 × 0.015 = 150.00 on the tax-inclusive side. On the exclusive side, 10350 /
        // 1.035 = 10000, giving the same 150.00. The expected results therefore hold whatever
        // goods code is passed.
        assertEquals(new BigDecimal("150.00"), ReduceOnePoint5Helper.getTaxAmountHS(new BigDecimal("10500"), rate, "3040502020200000000"));
        assertEquals(new BigDecimal("150.00"), ReduceOnePoint5Helper.getTaxAmountBHS(new BigDecimal("10350"), rate, "3040502020200000000"));
        // 含税100：税额1.43，金额98.57，由金额反算税额一致
        assertEquals(new BigDecimal("1.43"), ReduceOnePoint5Helper.getTaxAmountHS(new BigDecimal("100"), rate, ""));
        assertEquals(new BigDecimal("1.43"), ReduceOnePoint5Helper.getTaxAmountBHS(new BigDecimal("98.57"), rate, ""));
    }

    @Test
    void redInfoRemarkNamesTheFormAndTheBlueInvoice() {
        DynamicObject redInfo = BusinessDataServiceHelper.newDynamicObject("sim_red_info");
        redInfo.set("infocode", "4403012312000123");
        redInfo.set("originalinvoicecode", "044031900111");
        redInfo.set("originalinvoiceno", "12345678");
        // The expected remark ends with a trailing space where an apply reason would follow; with
        // none set, only the space remains.
        assertEquals("开具红字发票信息表编号:4403012312000123。对应正数发票代码:044031900111,号码:12345678 ",
                RemarkTemplateHelper.generateRedInfoRemark(redInfo));
    }

    @Test
    void mobilesAndResidentIdCardNumbersAreChecked() {
        // An empty string passes; several mobiles are separated by semicolons and each one is
        // checked.
        InvoiceValidHelper.checkMultiMobile("");
        InvoiceValidHelper.checkMultiMobile("13800138000;15912345678");
        // The second entry has only 10 digits, so the whole list is rejected.
        assertThrows(MsgException.class, () -> InvoiceValidHelper.checkMultiMobile("13800138000;1380013800"));
        InvoiceValidHelper.validateCardNoInfo("201", "11010519491231002X");
        // Under type 201 this number differs from the accepted one only in its final character,
        // and it is rejected.
        assertThrows(MsgException.class, () -> InvoiceValidHelper.validateCardNoInfo("201", "110105194912310021"));
        assertThrows(MsgException.class, () -> InvoiceValidHelper.validateCardNoInfo("201", "91440300MA5XXXXX1"));
        // Type 208 accepts a value that does not follow the 18-character layout used above.
        InvoiceValidHelper.validateCardNoInfo("208", "E12345678");
    }

    @Test
    void idFilterSelectsByIdOrByTheNamedField() {
        DynamicObject first = TestSupport.save("sim_bill_inv_relation", "sbillid", 1L, "tbillno", "A");
        TestSupport.save("sim_bill_inv_relation", "sbillid", 2L, "tbillno", "B");
        // Fetches tbillno for the ids matched against the sbillid field rather than the primary
        // key, so only record A comes back.
        assertEquals("A", OrgHelper.getListByIds("sim_bill_inv_relation", "tbillno",
                Collections.<Object>singletonList(1L), "sbillid").get(0).getString("tbillno"));
        // getIdFilter matches on the primary key, so the set with one pk returns exactly one row.
        assertEquals(1, QueryServiceHelper.query("sim_bill_inv_relation", "id",
                OrgHelper.getIdFilter(Collections.singleton(first.getPkValue())).toArray()).size());
    }

    @Test
    void organisationSettingsAreReadPerOrgAndAppWithDefaults() {
        TestSupport.save("bdm_system_parameter", "org", ORG_ID, "app", "bdm", "showbuyerbank", "1", "smssilenttimestart", "3600");
        TestSupport.save("bdm_system_parameter", "org", ORG_ID, "app", "sim", "negativebilldiff", new BigDecimal("0.06"));
        // Reads the bdm-app parameter record; a value of "1" counts as true.
        assertTrue(SystemParameterHelper.getBdmParameterBoolean(ORG_ID, "showbuyerbank"));
        assertEquals("3600", SystemParameterHelper.getBdmParameter(ORG_ID, "smssilenttimestart"));
        assertEquals(new BigDecimal("0.06"), SystemParameterHelper.getSimParameterBigDecimal(ORG_ID, "negativebilldiff"));
        // An org with no parameter record falls back to BigDecimal.ZERO rather than null.
        assertEquals(BigDecimal.ZERO, SystemParameterHelper.getSimParameterBigDecimal(200L, "negativebilldiff"));
        // A flag missing from an existing record reads as false.
        assertFalse(SystemParameterHelper.getBdmParameterBoolean(ORG_ID, "showsalerbank"));

        // With no message-auth record, the check-phone code is DEFAULT and send auth is false.
        assertEquals(CheckPhoneEnum.DEFAULT.getCode(), MsgAuthSettingCacheHelper.getCacheCheckPhoneByOrgId(ORG_ID));
        assertFalse(MsgSendAuthHelper.msgSendAuthByOrgId(ORG_ID));
        TestSupport.save("bdm_msg_auth_setting", "org", ORG_ID, "checkphone", CheckPhoneEnum.CLOSE.getCode(), "msgsendauth", true);
        // Once the record is saved, the next read returns the new values rather than the earlier
        // defaults.
        assertEquals(CheckPhoneEnum.CLOSE.getCode(), MsgAuthSettingCacheHelper.getCacheCheckPhoneByOrgId(ORG_ID));
        assertTrue(MsgSendAuthHelper.msgSendAuthByOrgId(ORG_ID));
        assertFalse(UnitTestHelper.isUnitTest());
    }

    @Test
    void buyerTitleIsSavedOnceWhenTheOrgAsksForIt() {
        DynamicObject invoice = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
        invoice.set("orgid", ORG_ID);
        invoice.set("buyername", "深圳某某公司");
        invoice.set("buyertaxno", "91440300MA5G000002");
        InvTitleSettingHelper.dealInvTitleBySetting(invoice);
        // With no title setting for the org, nothing is written.
        assertEquals(0, QueryServiceHelper.query("bdm_invice_title_strate", "id", null).size());
        TestSupport.save("bdm_invtitle_setting", "org", ORG_ID, "savefrombill", true);
        InvTitleSettingHelper.dealInvTitleBySetting(invoice);
        // The second call with the same buyer must not add a row, so exactly one title remains
        // afterwards.
        InvTitleSettingHelper.dealInvTitleBySetting(invoice);
        DynamicObjectCollection titles = QueryServiceHelper.query("bdm_invice_title_strate", "name,taxno", null);
        assertEquals(1, titles.size());
        assertEquals("91440300MA5G000002", titles.get(0).getString("taxno"));
    }

    @Test
    void invoiceFileExistsOnlyWhenMadeNearTheIssueTime() {
        Date issueTime = new Date();
        TestSupport.save("sim_vatinvoice_file", "invoiceno", "24440000000000000001", "issuetime", issueTime,
                "filetype", "pdf", "localfilestatus", "-1", "remotefilestatus", "-1");
        // The only file so far is a pdf with both statuses at −1, which does not count as
        // existing.
        assertFalse(InvoiceCallBackServiceImpl.checkFileExists(issueTime, "24440000000000000001"));
        TestSupport.save("sim_vatinvoice_file", "invoiceno", "24440000000000000001", "issuetime", issueTime,
                "filetype", "ofd", "localfilestatus", "1", "remotefilestatus", "-1");
        // An ofd file with local status 1 at the same issue time counts as existing.
        assertTrue(InvoiceCallBackServiceImpl.checkFileExists(issueTime, "24440000000000000001"));
        // The same invoice number with an issue time three days later is not matched, so the match
        // depends on the time given.
        assertFalse(InvoiceCallBackServiceImpl.checkFileExists(new Date(issueTime.getTime() + 3 * 86400000L), "24440000000000000001"));
    }
}
