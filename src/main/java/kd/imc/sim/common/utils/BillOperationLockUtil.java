/*
 * Serializes bill operations within one organization and marks each bill as held by the current
 * request. getBillsLock takes a distributed lock named by the org id, marks every free bill in a
 * shared cache under the request's trace id, and loads confirm states through getBillByBillNos, in
 * batches when the list is long. The whole request is rejected if any bill is already marked, is
 * not found, or is in confirm state "2" when isSaved is false. The org lock ends with the try
 * block, but the cache marks stay until unOperationLook removes them or TIME_OUT expires.
 */
package kd.imc.sim.common.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.ImcConfigUtil;

import org.apache.commons.collections.CollectionUtils;

public class BillOperationLockUtil {

    private static final Log LOGGER = LogFactory.getLog(BillOperationLockUtil.class);

    public static final String SAVE_INVOICE = "SAVE_INVOICE";

    /**
     * 180 * 60 = 10800, used as the expiry argument for each bill's cache mark.
     */
    public static final int TIME_OUT = 180 * 60;

    /**
     * 30 * 60 = 1800, used as the tryLock wait for the per-organization lock.
     */
    private static final int DEFAULT_TRY_LOCK_TIME = 30 * 60;

    /**
     * 释放当前请求持有的单据锁
     */
    public static void unOperationLook(String orgId, List<String> billNos) {
        // Only marks whose value equals this trace id are removed, so a request cannot clear bills
        // marked by another request. The key must be built the same way as in getBillsLock, for
        // example org "100" and bill "B01" give "100!!!B01".
        String traceId = RequestContext.get().getTraceId();
        for (String billNo : billNos) {
            String cacheKey = orgId + "!!!" + billNo;
            String cache = CacheHelper.get(cacheKey);
            if (StringUtils.isNotBlank(cache) && cache.equals(traceId)) {
                CacheHelper.remove(cacheKey);
            }
        }
    }

    public static boolean getBillsLock(List<String> billNos, boolean isSaved, long orgId) {
        LOGGER.info("run getBillsLock");
        Map<String, Boolean> billLocks = new HashMap<>(billNos.size());

        // The lock name is the org id followed by SAVE_INVOICE, so different organizations never
        // block each other. try-with-resources closes the lock on every exit path, including the
        // exceptions thrown below.
        try (DLock lock = DLock.create(orgId + SAVE_INVOICE, SAVE_INVOICE)) {
            if (!lock.tryLock(DEFAULT_TRY_LOCK_TIME)) {
                // The org name is looked up only to make the error message clearer. An unknown org
                // id still fails, just with the generic message.
                DynamicObject org = QueryServiceHelper.queryOne("bdm_org", "name", (new QFilter("id", "=", orgId)).toArray());
                if (org != null) {
                    LOGGER.info("获取锁失败，组织被占用");
                    throw new KDBizException(String.format(ResManager.loadKDString("组织[%s]正在操作业务，请稍后再试", "BillOperationLockUtil_3", "imc-sim-common", new Object[0]), org.getString("name")));
                }

                throw new KDBizException(ResManager.loadKDString("正在操作业务，请稍后再试", "BillOperationLockUtil_4", "imc-sim-common", new Object[0]));
            }

            String traceId = RequestContext.get().getTraceId();
            // 逐一加锁
            for (String billNo : billNos) {
                boolean getLock = true;
                String cacheKey = orgId + "!!!" + billNo;
                // A bill listed twice is reported as occupied: its first occurrence writes the
                // mark, the second finds it, and put then overwrites the bill's entry with false.
                if (StringUtils.isNotBlank(CacheHelper.get(cacheKey))) {
                    getLock = false;
                } else {
                    CacheHelper.put(cacheKey, traceId, TIME_OUT);
                }
                billLocks.put(billNo, getLock);
            }

            // Marks are written for all free bills before any check below runs. The checks then
            // throw on the first bill that is occupied, missing, or already confirmed.
            DynamicObjectCollection bills = getBillByBillNos(billNos, orgId);
            Map<String, String> billConfirmStates = bills.stream()
                    .collect(Collectors.toMap(k -> k.getString("billno"), v -> v.getString("confirmstate"), (v1, v2) -> v1));
            for (String billNo : billNos) {
                if (!billLocks.get(billNo)) {
                    LOGGER.info("获取锁失败，单据被占用");
                    throw new KDBizException(String.format(ResManager.loadKDString("单据%s被占用",
                            "BillOperationLockUtil_1", "imc-sim-common", new Object[0]), billNo));
                }

                String confirmState = billConfirmStates.get(billNo);
                if (StringUtils.isBlank(confirmState)) {
                    throw new KDBizException(String.format(ResManager.loadKDString("单据%s不存在",
                            "BillOperationLockUtil_2", "imc-sim-common", new Object[0]), billNo));
                }

                if (!isSaved && "2".equals(confirmState)) {
                    LOGGER.info(String.format("单据%s状态已被确认", billNo));
                    throw new KDBizException(String.format(ResManager.loadKDString("单据%s申请状态为已申请，无法提交",
                            "BillOperationLockUtil_0", "imc-sim-common", new Object[0]), billNo));
                }
            }
        }
        return true;
    }

    private static DynamicObjectCollection getBillByBillNos(List<String> billNos, long orgId) {
        String fields = String.join(",", "confirmstate", "billno");
        QFilter orgFilter = new QFilter("orgid", "=", orgId);

        // A batch size of zero or less from the config means everything is fetched in one query.
        Integer size = BigDecimalUtil.transDecimal(ImcConfigUtil.getValue("sim_orginal_bill_query", "sim_orginal_bill_query_size")).intValue();
        if (size <= 0 || billNos.size() <= size) {
            return QueryServiceHelper.query("sim_original_bill", fields, new QFilter[]{orgFilter, new QFilter("billno", "in", billNos)});
        }

        // This is ceiling division. For example, 250 bills with size 100 give group 3, and the
        // slices hold 100, 100 and 50 bill numbers.
        int group = (billNos.size() + size - 1) / size;
        // Each slice is collected into a Set, so duplicates within a slice collapse before they
        // are used in the "in" filter.
        List<Set<String>> billNoSetList = Stream.iterate(0, i -> i + 1).limit(group)
                .map(i -> billNos.stream().skip((long) i * size).limit(size).collect(Collectors.toSet()))
                .collect(Collectors.toList());
        DynamicObjectCollection billList = new DynamicObjectCollection();
        for (Set<String> billNoSet : billNoSetList) {
            // 按单据编号分批查询
            DynamicObjectCollection collection =
                    QueryServiceHelper.query("sim_original_bill", fields, new QFilter[]{orgFilter, new QFilter("billno", "in", billNoSet)});
            if (CollectionUtils.isNotEmpty(collection)) {
                billList.addAll(collection);
            }
        }
        return billList;
    }

}
