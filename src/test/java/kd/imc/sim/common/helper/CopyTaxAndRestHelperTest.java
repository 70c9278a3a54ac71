/*
 * Tests that CopyTaxAndRestHelper.copyTaxAndRestUnlock returns code "0000" for registered devices
 * and writes the current month as copy_success_date on the sim_copy_tax_returns record matching
 * the equipment id. An unknown device gets "9999" and a message naming it. The second test answers
 * from a local HTTP server set as component_url and checks that an existing record is updated in
 * place. Each test starts with TestSupport.reset.
 */
package kd.imc.sim.common.helper;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.sim.common.TestSupport;
import kd.imc.sim.common.model.taxcopyandreset.CopyTaxAndRestUnlockVo;
import org.junit.jupiter.api.Test;
import standin.server.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CopyTaxAndRestHelperTest {

    @Test
    void copiesTaxThroughComponentAndLyServer() throws Exception {
        TestSupport.reset();
        StandInServer server = TestSupport.startStandInServer();
        server.addDevice("661100000021", "91167607JG73DGJB2K");
        server.addDevice("LY1100000022", "91167607JG73DGJB2K");
        // Formatted as yyyy-MM because that is the form copy_success_date is expected to hold
        // after each call.
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());

        Map<String, String> component = CopyTaxAndRestHelper.copyTaxAndRestUnlock(vo("0", "661100000021", "21"));
        assertEquals("0000", component.get("code"));
        assertEquals(month, copyTaxReturn("21").getString("copy_success_date"));

        Map<String, String> lyServer = CopyTaxAndRestHelper.copyTaxAndRestUnlock(vo("9", "LY1100000022", "22"));
        assertEquals("0000", lyServer.get("code"));
        assertEquals(month, copyTaxReturn("22").getString("copy_success_date"));

        // NO-DEVICE was never added to the server, so the call must fail and the message must name
        // the device number.
        Map<String, String> unknown = CopyTaxAndRestHelper.copyTaxAndRestUnlock(vo("0", "NO-DEVICE", "23"));
        assertEquals("9999", unknown.get("code"));
        assertTrue(unknown.get("msg").contains("NO-DEVICE"));
    }

    @Test
    void copyTimeInAnotherFormatStillUpdatesTheDevicesRecord() throws Exception {
        TestSupport.reset();
        // Seeds a record for equipment 24 with an old month, so the final count of one proves it
        // was overwritten rather than duplicated.
        TestSupport.save("sim_copy_tax_returns", "equipment", "24", "org", String.valueOf(TestSupport.ORG_ID), "copy_success_date", "2000-01");
        // Compact yyyyMM with no dash, so the helper must turn the device's date fields into the
        // yyyy-MM form checked below.
        String month = new SimpleDateFormat("yyyyMM").format(new Date());
        JSONObject data = new JSONObject().fluentPut("zxbsrq", month + "01").fluentPut("kpzzrq", month + "15")
                .fluentPut("bszzrq", month + "15").fluentPut("zxbssj", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        // sjd holds the data as a JSON string nested inside the outer JSON, not as an object.
        byte[] answer = new JSONObject().fluentPut("errcode", "0000").fluentPut("sjd", data.toJSONString()).toJSONString()
                .getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, which is read back for the config value.
        HttpServer device = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request gets the same fixed answer, whatever its path or body.
        device.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        device.start();
        try {
            TestSupport.save("bdm_config", "configtype", "bdm_remote_service", "configkey", "component_url",
                    "configvalue", "http://127.0.0.1:" + device.getAddress().getPort());
            assertEquals("0000", CopyTaxAndRestHelper.copyTaxAndRestUnlock(vo("0", "661100000024", "24")).get("code"));
        } finally {
            // Stopped in finally so the port is released even when the assertion fails.
            device.stop(0);
        }
        assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date()), copyTaxReturn("24").getString("copy_success_date"));
        // Only one row exists, so the update reused the seeded record.
        assertEquals(1, QueryServiceHelper.query("sim_copy_tax_returns", "id", new QFilter[0]).size());
    }

    private static CopyTaxAndRestUnlockVo vo(String deviceType, String deviceNo, String equipmentId) {
        CopyTaxAndRestUnlockVo vo = new CopyTaxAndRestUnlockVo();
        vo.setDeviceType(deviceType);
        vo.setDeviceNo(deviceNo);
        vo.setCopyTaxReturnId(-999999999L);
        vo.setOrgId(String.valueOf(TestSupport.ORG_ID));
        vo.setEquipmentId(equipmentId);
        return vo;
    }

    private static DynamicObject copyTaxReturn(String equipmentId) {
        return BusinessDataServiceHelper.loadSingle("sim_copy_tax_returns", new QFilter("equipment", "=", equipmentId).toArray());
    }
}
