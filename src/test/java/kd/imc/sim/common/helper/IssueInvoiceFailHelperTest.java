/*
 * Checks that createFailAutoIssueRecord stores a sim_fail_auto_issue row only for a failure whose
 * message contains one of the comma-separated texts configured for the organisation under
 * sim_error_auto_issue. Here "设备离线" matches and "税号不存在" does not.
 */
package kd.imc.sim.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.sim.common.TestSupport;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class IssueInvoiceFailHelperTest {

    @Test
    void failureMatchingTheOrgConfigIsReissued() throws Exception {
        TestSupport.reset();
        TestSupport.save("bdm_config", "configtype", "sim_error_auto_issue", "configkey", String.valueOf(TestSupport.ORG_ID),
                "configvalue", "设备离线,网络超时");
        DynamicObject matched = TestSupport.save("sim_vatinvoice", "orderno", "FAIL-1", "orgid", TestSupport.ORG_ID);
        DynamicObject other = TestSupport.save("sim_vatinvoice", "orderno", "FAIL-2", "orgid", TestSupport.ORG_ID);
        IssueInvoiceFailHelper.createFailAutoIssueRecord(matched, "开票失败：设备离线", "9999");
        IssueInvoiceFailHelper.createFailAutoIssueRecord(other, "开票失败：税号不存在", "9998");
        // The record appears later than the call. The loop polls up to 50 times at 50 ms (about
        // 2.5 s) for FAIL-1, then waits another 200 ms so that a late FAIL-2 row would also be
        // visible before its absence is asserted.
        for (int i = 0; i < 50 && !exists("FAIL-1"); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        assertTrue(exists("FAIL-1"));
        assertFalse(exists("FAIL-2"));
    }

    private static boolean exists(String orderNo) {
        return QueryServiceHelper.exists("sim_fail_auto_issue", new QFilter("orderno", "=", orderNo).toArray());
    }
}
