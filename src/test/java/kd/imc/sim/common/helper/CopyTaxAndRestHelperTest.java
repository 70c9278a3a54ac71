/*
 * Drives CopyTaxAndRestHelper.copyTaxAndRestUnlock against the server that TestSupport starts,
 * once for each route: device type "0" for the component device, "9" for the LY server device, and
 * a device number the server never registered. A successful call returns code "0000" and leaves a
 * sim_copy_tax_returns row whose copy_success_date is the current month in yyyy-MM form. The
 * unknown device returns "9999", and its msg names the device number.
 */
package kd.imc.sim.common.helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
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
        // Uses the same yyyy-MM pattern as the stored copy_success_date, so the strings can be
        // compared directly.
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());

        Map<String, String> component = CopyTaxAndRestHelper.copyTaxAndRestUnlock(vo("0", "661100000021", "21"));
        assertEquals("0000", component.get("code"));
        assertEquals(month, copyTaxReturn("21").getString("copy_success_date"));

        Map<String, String> lyServer = CopyTaxAndRestHelper.copyTaxAndRestUnlock(vo("9", "LY1100000022", "22"));
        assertEquals("0000", lyServer.get("code"));
        assertEquals(month, copyTaxReturn("22").getString("copy_success_date"));

        Map<String, String> unknown = CopyTaxAndRestHelper.copyTaxAndRestUnlock(vo("0", "NO-DEVICE", "23"));
        assertEquals("9999", unknown.get("code"));
        assertTrue(unknown.get("msg").contains("NO-DEVICE"));
    }

    /**
     * Only deviceType, deviceNo and equipmentId vary between calls, and equipmentId is the key
     * that copyTaxReturn later filters on.
     */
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
        // Filters on equipment equal to the request's equipmentId ("21" or "22"), so each call's
        // row is found on its own.
        return BusinessDataServiceHelper.loadSingle("sim_copy_tax_returns", new QFilter("equipment", "=", equipmentId).toArray());
    }
}
