/*
 * Checks that SimGetBillDataService turns a scan URL into a bill JSON string by asking the server
 * started for the test, and returns null when that service reports failure. The URL's billNo
 * parameter becomes the bill number and the source comes back as billCenter.
 */
package kd.imc.sim.common.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.imc.sim.common.TestSupport;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class SimGetBillDataServiceTest {

    @Test
    void scanUrlIsDecryptedByImac() throws Exception {
        TestSupport.reset();
        // The URL is passed on to this server, so the test fails without it.
        TestSupport.startStandInServer();
        SimGetBillDataService service = new SimGetBillDataService();
        JSONObject bill = JSON.parseObject(service.dealSplitScanInfoMethod("https://scan.example.com/q?billNo=B001&sign=ab12"));
        assertEquals("B001", bill.getString("billNo"));
        assertEquals("billCenter", bill.getString("billSource"));
        // 没有扫码参数时消息服务返回失败，结果为空
        assertNull(service.dealSplitScanInfoMethod("https://scan.example.com/q"));
    }
}
