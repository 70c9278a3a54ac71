/*
 * Runs the helper jobs one at a time against saved base data: dialog callbacks dispatched by
 * annotation, per-organisation lookups of titles and goods, saving goods from an invoice, the SMS
 * silent window, bill locks held per request, write-back of red confirm numbers and declaration
 * invoices, and the callback to the e-commerce service. Each test begins after TestSupport.reset()
 * and saves only the rows its helper reads. Tests that touch static state (RequestContext,
 * DispatchServiceHelper, BFTrackerServiceHelper) restore or clear it before they end, so later
 * tests are not affected.
 */
package kd.imc.sim.common.helper;

import static kd.imc.sim.common.TestSupport.ORG_ID;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.imc.bdm.common.annotation.CallBackAnnotation;
import kd.imc.bdm.common.constant.CallBackEnum;
import kd.imc.bdm.common.enums.CacheKeyEnum;
import kd.imc.sim.common.TestSupport;
import kd.imc.sim.common.helper.cache.GoodsInfoCacheHelper;
import kd.imc.sim.common.helper.cache.InvoiceTitleCacheHelper;
import kd.imc.sim.common.helper.eim.EimInvoiceCallBackHelper;
import kd.imc.sim.common.helper.goodsinfo.GoodsInfoEditHelp;
import kd.imc.sim.common.helper.issueinvoice.writeback.SourceBillWriteBackHelper;
import kd.imc.sim.common.utils.BillOperationLockUtil;

/**
 * 首版帮助类中可直接运行的作业
 */
class HelperJobsTest {

    @BeforeEach
    void setUp() {
        TestSupport.reset();
    }

    /**
     * Plugin whose annotated methods SimCallBackHelper.callBack picks by the event's key. The test
     * expects the message of the KDBizException thrown by failed() to reach the view's
     * notifications, just as the success text does.
     */
    public static class CallBackPlugin extends AbstractFormPlugin {
        @CallBackAnnotation(value = "issue_confirm", callback = CallBackEnum.CONFIRM)
        public void confirmed(AbstractFormPlugin that, Object event) {
            that.getView().showSuccessNotification("confirmed");
        }

        @CallBackAnnotation(value = "issue_fail", callback = CallBackEnum.CONFIRM)
        public void failed(AbstractFormPlugin that, Object event) {
            throw new KDBizException("开票失败");
        }
    }

    @Test
    void dialogCallbacksRunThePluginsAnnotatedMethods() {
        FormView view = new FormView("sim_original_bill");
        AbstractFormPlugin plugin = new CallBackPlugin();
        plugin.setView(view);
        // Three events are sent but only two notifications are expected. One of the two
        // issue_confirm events therefore adds nothing, and the issue_fail exception message takes
        // the second place.
        SimCallBackHelper.callBack(plugin, new MessageBoxClosedEvent("issue_confirm"));
        SimCallBackHelper.callBack(plugin, new ClosedCallBackEvent("issue_confirm"));
        SimCallBackHelper.callBack(plugin, new MessageBoxClosedEvent("issue_fail"));
        assertEquals(Arrays.asList("confirmed", "开票失败"), view.getNotifications());
    }

    @Test
    void goodsAndTitlesAreLookedUpInTheOrgsOwnBaseData() {
        // The same buyer name is saved under org 200 and under ORG_ID with different addr. The
        // lookups must filter by organisation to return 北京, and the goods below must do the same
        // to return G1 rather than G2.
        TestSupport.save("bdm_invice_title_strate", "org", 200L, "name", "甲公司", "addr", "上海");
        TestSupport.save("bdm_invice_title_strate", "org", ORG_ID, "name", "甲公司", "addr", "北京");
        TestSupport.save("bdm_goods_info", "org", 200L, "name", "大米", "number", "G2");
        TestSupport.save("bdm_goods_info", "org", ORG_ID, "name", "大米", "number", "G1");
        assertEquals("北京", InvoiceTitleCacheHelper.getInvoiceTitleByBuyerName(ORG_ID, "甲公司").getString("addr"));
        assertEquals("北京", InvoiceTitleCacheHelper.getInvoiceTitle(ORG_ID).get("甲公司").getString("addr"));
        // The first argument names the field to match (name), and the result map is keyed by the
        // matched value.
        assertEquals("G1", GoodsInfoCacheHelper.getGoodsInfo("name", ORG_ID, Collections.singleton("大米"))
                .get("大米").getString("number"));
    }

    @Test
    void goodsOfAnInvoiceAreSavedWhenTheOrgAsksForIt() {
        // The tax code row must exist so that the saved goods can reference it through goodscode
        // 1010101010000000000.
        DynamicObject taxCode = TestSupport.save("bdm_taxclasscode", "number", "1010101010000000000", "simplename", "谷物");
        DynamicObject invoice = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
        invoice.set("orgid", ORG_ID);
        invoice.set("buyertype", "4");
        DynamicObject item = invoice.getDynamicObjectCollection("items").addNew();
        item.set("rowtype", "0");
        item.set("goodscode", "1010101010000000000");
        // The goods name carries a *谷物* prefix. The saved goods is later found by name 大米, which
        // shows the prefix is removed before saving.
        item.set("goodsname", "*谷物*大米");
        item.set("unit", "kg");
        item.set("taxrate", "0.09");
        QFilter[] byName = new QFilter("name", "=", "大米").toArray();

        // Without an organisation config no goods are saved. After a bdm_invitem_config row with
        // savefrombill true, the same call saves one row linked to the tax code.
        GoodsInfoEditHelp.dealGoodsInfoBySetting(invoice);
        assertEquals(0, BusinessDataServiceHelper.load("bdm_goods_info", "id", byName).length);
        TestSupport.save("bdm_invitem_config", "org", ORG_ID, "savefrombill", true);
        GoodsInfoEditHelp.dealGoodsInfoBySetting(invoice);
        DynamicObject[] goods = BusinessDataServiceHelper.load("bdm_goods_info", "taxcode", byName);
        assertEquals(1, goods.length);
        assertEquals(taxCode.getPkValue(), goods[0].getDynamicObject("taxcode").getPkValue());
    }

    @Test
    void smsIsMutedOnlyInsideTheOrgsSilentHours() {
        // Seconds since midnight. The window runs from one hour before now to one hour after,
        // taken modulo 86400 so it wraps past midnight. At 00:30 (1800 s), start is
        // (1800+86400-3600)%86400 = 84600 (23:30) and end is 5400 (01:30).
        int now = LocalTime.now().toSecondOfDay();
        TestSupport.save("bdm_system_parameter", "org", ORG_ID, "app", "bdm", "smssilenttimestart",
                String.valueOf((now + 86400 - 3600) % 86400), "smssilenttimeend", String.valueOf((now + 3600) % 86400));
        DynamicObject invoice = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
        invoice.set("orgid", ORG_ID);
        assertTrue(InvoiceMailTimingHelper.getMuteSMSTime(invoice));
        // Org 200 has no parameter row, so the same moment is not muted for it.
        invoice.set("orgid", 200L);
        assertFalse(InvoiceMailTimingHelper.getMuteSMSTime(invoice));
    }

    @Test
    void billsAreLockedForOneRequestAtATime() {
        // LOCK-1 has confirmstate 0 and can be locked. LOCK-2 has state 2 and is refused with the
        // 已申请 message. LOCK-3 is never saved.
        TestSupport.save("sim_original_bill", "orgid", ORG_ID, "billno", "LOCK-1", "confirmstate", "0");
        TestSupport.save("sim_original_bill", "orgid", ORG_ID, "billno", "LOCK-2", "confirmstate", "2");
        List<String> first = Collections.singletonList("LOCK-1");
        // Keeps the first request context so the lock can later be released by the request that
        // took it.
        RequestContext owner = RequestContext.get();
        assertTrue(BillOperationLockUtil.getBillsLock(first, false, ORG_ID));

        // A fresh RequestContext acts as a second request. The lock taken above belongs to the
        // first one, so this request is refused with 被占用.
        RequestContext.set(new RequestContext());
        assertEquals("单据LOCK-1被占用", assertThrows(KDBizException.class,
                () -> BillOperationLockUtil.getBillsLock(first, false, ORG_ID)).getMessage());
        assertEquals("单据LOCK-2申请状态为已申请，无法提交", assertThrows(KDBizException.class,
                () -> BillOperationLockUtil.getBillsLock(Collections.singletonList("LOCK-2"), false, ORG_ID)).getMessage());
        // With the flag set to true, an unknown bill number is reported as 不存在.
        assertEquals("单据LOCK-3不存在", assertThrows(KDBizException.class,
                () -> BillOperationLockUtil.getBillsLock(Collections.singletonList("LOCK-3"), true, ORG_ID)).getMessage());

        // The lock is released under the owning context. Afterwards another context can take it,
        // and it is released again so no lock outlives the test.
        RequestContext.set(owner);
        BillOperationLockUtil.unOperationLook(String.valueOf(ORG_ID), first);
        RequestContext.set(new RequestContext());
        assertTrue(BillOperationLockUtil.getBillsLock(first, false, ORG_ID));
        BillOperationLockUtil.unOperationLook(String.valueOf(ORG_ID), first);
    }

    @Test
    void redConfirmNumberIsWrittenToTheMatchBillItsInvoiceCameFrom() {
        // One match bill with one item and two sub rows. Only matched is related to the red
        // confirm bill; other is related to tbillid 42, for which no red confirm bill is saved.
        DynamicObject matchBill = BusinessDataServiceHelper.newDynamicObject("sim_match_bill");
        matchBill.set("matchtarget", "1");
        DynamicObject item = matchBill.getDynamicObjectCollection("sim_original_bill_item").addNew();
        DynamicObject matched = item.getDynamicObjectCollection("subentryentity").addNew();
        DynamicObject other = item.getDynamicObjectCollection("subentryentity").addNew();
        SaveServiceHelper.save(new DynamicObject[]{matchBill});
        DynamicObject redConfirm = TestSupport.save("sim_red_confirm_bill", "source", "10", "number", "44030000000000000001");
        TestSupport.save("sim_match_inv_relation", "sbillid", matchBill.getPkValue(), "tbillid", redConfirm.getPkValue(),
                "ssubdetailid", matched.getPkValue());
        TestSupport.save("sim_match_inv_relation", "sbillid", matchBill.getPkValue(), "tbillid", 42L,
                "ssubdetailid", other.getPkValue());

        // The red confirm number is written into the sub row whose id is the relation's
        // ssubdetailid, and the other sub row keeps an empty infocode.
        new NegativeBillMatchHelper().writeInfoCode2MatchBill(Collections.singletonList(redConfirm));
        // Querying by both target ids still returns a single match bill, because both relations
        // point to the same sbillid.
        DynamicObject[] matchBills = new NegativeBillMatchHelper().getMatchBillByTBillId(
                Arrays.asList(redConfirm.getPkValue(), 42L));
        assertEquals(1, matchBills.length);
        DynamicObject saved = matchBills[0];
        List<String> infoCodes = new ArrayList<>();
        saved.getDynamicObjectCollection("sim_original_bill_item").get(0).getDynamicObjectCollection("subentryentity")
                .forEach(row -> infoCodes.add(row.getString("infocode")));
        assertEquals(Arrays.asList("44030000000000000001", ""), infoCodes);
        // The second sub row keeps its id, so the write-back keeps the existing sub rows and their
        // order.
        assertEquals(other.getPkValue(), saved.getDynamicObjectCollection("sim_original_bill_item").get(0)
                .getDynamicObjectCollection("subentryentity").get(1).getPkValue());
    }

    @Test
    void issuedInvoiceIsCalledBackToEcommerceWhenConfigured() {
        List<Object> calledBack = new ArrayList<>();
        // Registers an object with a callback(String) method under the eim service name.
        // callBackOrder is expected to call it with the invoice id as a string.
        DispatchServiceHelper.register("eim", "IssueInvoiceCallbackServiceImpl", new Object() {
            public void callback(String pk) {
                calledBack.add(pk);
            }
        });
        DynamicObject invoice = TestSupport.save("sim_vatinvoice", "invoiceno", "00000001");
        EimInvoiceCallBackHelper.callBackOrder(invoice);
        // No HUMEN_BASE_URL config exists yet, so nothing is called back.
        assertTrue(calledBack.isEmpty());
        TestSupport.save("bdm_config", "configtype", CacheKeyEnum.HUMEN_BASE_URL.getConfigType(),
                "configkey", CacheKeyEnum.HUMEN_BASE_URL.getConfigKey(), "configvalue", "http://eim");
        EimInvoiceCallBackHelper.callBackOrder(invoice);
        assertEquals(Collections.singletonList(String.valueOf(invoice.getPkValue())), calledBack);
        // Clears the registration so later tests cannot reach this callback.
        DispatchServiceHelper.clear();
    }

    @Test
    void issuedInvoiceIsAddedOnceToTheDeclarationItCameFrom() {
        DynamicObject declaration = TestSupport.save("sim_declaration_bill", "billno", "BGD-1");
        DynamicObject bill = TestSupport.save("sim_original_bill", "billno", "OB-1");
        // Links declaration BGD-1 as the source of original bill OB-1 in the botp tracker.
        // writeBack is expected to follow this link from the bill to the declaration.
        BFTrackerServiceHelper.addLink("sim_declaration_bill", (Long) declaration.getPkValue(), 0L,
                "sim_original_bill", (Long) bill.getPkValue(), 0L);
        DynamicObject invoice = TestSupport.save("sim_vatinvoice", "systemsource", "BGD_COLLECT", "invoicecode",
                "044031900111", "invoiceno", "00000001", "invoiceamount", new BigDecimal("100.00"));

        // The call is made twice with the same invoice, yet the declaration must still end with
        // one invoice row.
        SourceBillWriteBackHelper.writeBack(new DynamicObject[]{bill}, invoice);
        SourceBillWriteBackHelper.writeBack(new DynamicObject[]{bill}, invoice);
        DynamicObject second = TestSupport.save("sim_declaration_bill", "billno", "BGD-2");
        DynamicObject secondBill = TestSupport.save("sim_original_bill", "billno", "OB-2");
        BFTrackerServiceHelper.addLink("sim_declaration_bill", (Long) second.getPkValue(), 0L,
                "sim_original_bill", (Long) secondBill.getPkValue(), 0L);
        // The third call covers both bills. The first declaration still has one row, and the
        // second declaration gets its first row.
        SourceBillWriteBackHelper.writeBack(new DynamicObject[]{bill, secondBill}, invoice);
        // Clears the tracked links so later tests start without them.
        BFTrackerServiceHelper.clear();
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(declaration.getPkValue(), "sim_declaration_bill");
        assertEquals(1, saved.getDynamicObjectCollection("invoice").size());
        assertEquals(new BigDecimal("100.00"), saved.getDynamicObjectCollection("invoice").get(0).getBigDecimal("invoiceamount"));
        assertEquals(1, BusinessDataServiceHelper.loadSingle(second.getPkValue(), "sim_declaration_bill")
                .getDynamicObjectCollection("invoice").size());
    }
}
