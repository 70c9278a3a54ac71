/*
 * Records failed invoice issues that qualify for automatic retry as rows in sim_fail_auto_issue,
 * keyed by order number. createFailAutoIssueRecord does the work on a background pool under the
 * caller's request context and a per-order distributed lock. It checks the error against the codes
 * from getAutoIssueCode and the organization-level and all-organization checks in
 * CallbackHelperUtil.
 */
package kd.imc.sim.common.helper;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dlock.DLock;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.imc.bdm.common.enums.CacheKeyEnum;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.helper.ThreadPoolsHelper;
import kd.imc.bdm.common.util.CallbackHelperUtil;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.GBKUtils;
import kd.imc.bdm.common.util.ImcConfigUtil;

public class IssueInvoiceFailHelper {

    // 获取自动重新开票的code
    private static Set<String> getAutoIssueCode() {
        Set<String> errCodeSet = new HashSet<>(4);
        try {
            // The configured value is a comma-separated code list whose entries are not trimmed,
            // so "A, B" yields "A" and " B". A blank value or a read failure leaves the set empty.
            String errCodeStr = ImcConfigUtil.getValue(CacheKeyEnum.SIM_ERROR_AUTO_ISSUE_DEFAULT);
            if (StringUtils.isNotBlank(errCodeStr)) {
                errCodeSet.addAll(Arrays.asList(errCodeStr.split(",")));
            }
        } catch (Exception e) {
            // 配置读取失败时按无配置处理
        }
        return errCodeSet;
    }

    //当开票失败时创建重新开票记录表记录
    public static void createFailAutoIssueRecord(DynamicObject invoice, String errorMsg, String errorCode) {
        // The context is captured on the calling thread and installed in the pool thread before
        // any data access there.
        RequestContext context = RequestContext.get();
        ThreadPoolsHelper.issueFailThreadPool.execute(() -> {
            RequestContext.copyAndSet(context);
            //创建重新开票记录表
            String orderNo = invoice.getString("orderno");
            DLock lock = DLock.create("fail_issue_" + orderNo);
            try {
                // If the order's lock cannot be taken within 1000 ms, this failure is dropped
                // without a record.
                if (!lock.tryLock(1000L)) {
                    return;
                }
                // Any earlier record for the order is deleted first, so afterwards the order has a
                // record only if the current error qualifies.
                DeleteServiceHelper.delete("sim_fail_auto_issue", new QFilter("orderno", QCP.equals, orderNo).toArray());
                long orgId = DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid"));
                if (getAutoIssueCode().contains(errorCode) || CallbackHelperUtil.isAutoIssue(orgId, orderNo, errorMsg) || CallbackHelperUtil.isAllOrgAutoIssue(invoice, errorMsg)) {
                    DynamicObject failReIssueRecord = BusinessDataServiceHelper.newDynamicObject("sim_fail_auto_issue");
                    failReIssueRecord.set("orderno", orderNo);
                    failReIssueRecord.set("createdate", new Date());
                    //失败原因按GBK截取至200
                    failReIssueRecord.set("failreason", GBKUtils.cutGBKString(errorMsg, 200));
                    ImcSaveServiceHelper.save(failReIssueRecord);
                }
            } finally {
                // Runs on every path, including the early return when the lock was not acquired.
                lock.close();
            }
        });
    }
}
