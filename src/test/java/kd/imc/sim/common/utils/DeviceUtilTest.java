/*
 * Checks the two DeviceUtil lookups against one enterprise and one equipment record of type "8"
 * with device number 661234567890, saved after each reset. The lookup by tax number and device
 * number returns the record only when both match, and getDevType looks up by device number alone.
 */
package kd.imc.sim.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.sim.common.TestSupport;

class DeviceUtilTest {

    @BeforeEach
    void setUp() {
        TestSupport.reset();
        DynamicObject enterprise = TestSupport.save("bdm_enterprise_baseinfo", "number", "91310000MA1FL0001X");
        // The equipment record is linked to the enterprise through epinfo, which is how the tax
        // number reaches it.
        TestSupport.save("bdm_tax_equipment", "equipmentno", "661234567890", "equipmenttype", "8", "epinfo", enterprise);
    }

    @Test
    void deviceTypeByTaxNumberAndDeviceNumber() {
        assertEquals("8", DeviceUtil.getDeviceByTaxpayerIdAndDeviceNo("91310000MA1FL0001X", "661234567890")
                .getString("equipmenttype"));
        // The same device number under another tax number finds nothing, so both keys must match.
        assertNull(DeviceUtil.getDeviceByTaxpayerIdAndDeviceNo("91310000MA1FL0002X", "661234567890"));
    }

    @Test
    void deviceTypeByDeviceNumber() {
        assertEquals("8", DeviceUtil.getDevType("661234567890"));
        // An unknown device number gives an empty string, not null.
        assertEquals("", DeviceUtil.getDevType("000000000000"));
    }
}
