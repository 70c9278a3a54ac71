/*
 * Checks EquipmentHelper's terminal-number validation and the stock record it builds, against one
 * enterprise with equipment 499000000001 of type 10 and terminal T1. setUp seeds this pair before
 * each test after a reset, and the tests add records on top of it.
 */
package kd.imc.bdm.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.imc.bdm.common.dto.MoudleDataDTO;
import kd.imc.sim.common.TestSupport;

class EquipmentHelperTest {

    /**
     * Tax number shared by the seeded enterprise and every check below.
     */
    private static final String TAX_NO = "91310000MA1FL0001X";

    private DynamicObject enterprise;

    @BeforeEach
    void setUp() {
        TestSupport.reset();
        enterprise = TestSupport.save("bdm_enterprise_baseinfo", "number", TAX_NO);
        TestSupport.save("bdm_tax_equipment", "equipmentno", "499000000001", "equipmenttype", "10",
                "epinfo", enterprise, "terminalno", "T1");
    }

    @Test
    void terminalNoMustMatchTheEquipment() {
        EquipmentHelper.checkTerminalNo("499000000001", TAX_NO, "T1");
        // The check needs the equipment number, tax number and terminal to match one record; a
        // different terminal or tax number throws KDBizException.
        assertThrows(KDBizException.class, () -> EquipmentHelper.checkTerminalNo("499000000001", TAX_NO, "T2"));
        assertThrows(KDBizException.class, () -> EquipmentHelper.checkTerminalNo("499000000001", "OTHER", "T1"));
        // 同一编号下的另一终端
        TestSupport.save("bdm_tax_equipment", "equipmentno", "499000000001", "equipmenttype", "10",
                "epinfo", enterprise, "terminalno", "T2");
        // A second record with the same equipment number but terminal T2 makes T2 acceptable too.
        EquipmentHelper.checkTerminalNo("499000000001", TAX_NO, "T2");
        assertEquals("10", EquipmentHelper.getEquipmentTypeByNo("499000000001"));
        assertTrue(EquipmentHelper.isBlockChainOrHostModeDevice("5"));
    }

    @Test
    void stockOfTheEquipment() {
        MoudleDataDTO data = new MoudleDataDTO();
        data.setPtfpsyfs("25");
        data.setDjdpzyfpsyfs("3");
        // The stock takes taxno and equipmenttype from the equipment's enterprise and record.
        // invoicestock comes from ptfpsyfs and especialinvoicestock from djdpzyfpsyfs, so here
        // they are 25 and 3.
        DynamicObject stock = EquipmentHelper.dealStock("499000000001", data);
        assertEquals(TAX_NO, stock.getString("taxno"));
        assertEquals("10", stock.getString("equipmenttype"));
        assertEquals(25, stock.getInt("invoicestock"));
        assertEquals(3, stock.getInt("especialinvoicestock"));
    }
}
