/*
 * Checks reads of configuration, org tax info, equipment lookups, the cache and entity field
 * lists. setUp seeds one enterprise linked to ORG_ID, plus two equipment records under the same
 * tax number. One has no terminal and type 2; the other, LY0001, has type 9, terminal T2 and disen
 * "0".
 */
package kd.imc.bdm.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.bdm.common.enums.CacheKeyEnum;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.model.BaseInvoice;
import kd.imc.bdm.common.model.SaleInfo;
import kd.imc.sim.common.TestSupport;

class BaseDataUtilsTest {

    private static final String TAX_NO = "91440300MA5FXXXX1X";

    @BeforeEach
    void setUp() {
        TestSupport.reset();
        DynamicObject enterprise = TestSupport.save("bdm_enterprise_baseinfo", "number", TAX_NO, "name", "深圳测试有限公司",
                "addr", "深圳南山 0755-1", "openingbank", "招商银行 123", "isoil", true);
        TestSupport.save("bdm_org", "id", TestSupport.ORG_ID, "name", "测试组织", "epinfo", enterprise);
        TestSupport.save("bdm_tax_equipment", "equipmentno", "499000000001", "equipmenttype", "2", "terminalno", "",
                "epinfo", enterprise);
        TestSupport.save("bdm_tax_equipment", "equipmentno", "LY0001", "equipmenttype", "9", "terminalno", "T2",
                "epinfo", enterprise, "disen", "0");
    }

    @Test
    void settings() {
        TestSupport.save("bdm_config", "configtype", "bdm_lqpt", "configkey", "ip", "configvalue", "10.0.0.1");
        TestSupport.save("bdm_config", "configtype", "bdm_lqpt", "configkey", "mac", "configvalue", "AA");
        // Values are found by configtype plus configkey, and an unknown key yields null.
        assertEquals("10.0.0.1", ImcConfigUtil.getValue("bdm_lqpt", "ip"));
        assertNull(ImcConfigUtil.getValue("bdm_lqpt", "none"));
        // The one-argument form returns every key of the type as a map, so here there are two
        // entries.
        Map<String, String> values = ImcConfigUtil.getValue("bdm_lqpt");
        assertEquals(2, values.size());
        assertEquals("AA", values.get("mac"));
        // With no sim_red_info_config row, the enum's key gives "100"; a saved row with
        // configvalue "50" then takes over.
        assertEquals("100", ImcConfigUtil.getValue(CacheKeyEnum.SIM_RED_INFO_DOWNLOAD_PAGESIZE));
        TestSupport.save("bdm_config", "configtype", "sim_red_info_config", "configkey", "download_pagesize", "configvalue", "50");
        assertEquals("50", ImcConfigUtil.getValue(CacheKeyEnum.SIM_RED_INFO_DOWNLOAD_PAGESIZE));
    }

    @Test
    void taxInfoOfOrg() {
        SaleInfo saleInfo = TaxUtils.getSaleInfoByOrg(TestSupport.ORG_ID);
        assertEquals(TAX_NO, saleInfo.getSaleTaxNo());
        assertEquals("深圳测试有限公司", saleInfo.getSaleName());
        // The default device is 499000000001, not LY0001.
        assertEquals("499000000001", saleInfo.getDefaultDev());
        assertEquals("招商银行 123", TaxUtils.getDefaultAddrAndPayee(saleInfo).getOpenUserBank());
        // An org with no record still returns a SaleInfo, with a null tax number.
        assertNull(TaxUtils.getSaleInfoByOrg(999L).getSaleTaxNo());
        assertTrue(TaxUtils.isOilEnterpriseByTaxNo(TAX_NO));
        assertFalse(TaxUtils.isTobaccoEnterprise(TAX_NO) || TaxUtils.isPurchaseEnterpriseByTaxNo("other"));
    }

    @Test
    void equipments() {
        assertEquals("2", EquipmentUtil.getEquipmentDynamicObjectByDevNo("499000000001", TAX_NO).getString("equipmenttype"));
        // An equipment number is found only together with the tax number of its enterprise.
        assertNull(EquipmentUtil.getEquipmentDynamicObjectByDevNo("499000000001", "other"));
        // 乐影服务器须终端号一致
        assertNull(EquipmentUtil.getCommonEquipment("LY0001", TAX_NO, "T1"));
        assertEquals("9", EquipmentUtil.getCommonEquipment("LY0001", TAX_NO, "T2").getString("equipmenttype"));
        // Lists every LY0001 record under the tax number; there is exactly one.
        assertEquals(1, EquipmentUtil.getEquipmentListByDevNo("LY0001", TAX_NO).length);

        BaseInvoice invoice = new BaseInvoice();
        invoice.setJqbh("499000000001");
        // The type 2 device passes; LY0001 and an unknown number both throw MsgException.
        EquipmentUtil.checkEquipment(invoice, TAX_NO);
        invoice.setJqbh("LY0001");
        assertThrows(MsgException.class, () -> EquipmentUtil.checkEquipment(invoice, TAX_NO));
        invoice.setJqbh("none");
        assertThrows(MsgException.class, () -> EquipmentUtil.checkEquipment(invoice, TAX_NO));
    }

    @Test
    void cacheExpiresAndPropertiesListed() throws InterruptedException {
        CacheHelper.put("k1", "v1");
        // Stored with a lifetime of 0, so after the 5 ms sleep only k1 is still readable.
        CacheHelper.put("k2", "v2", 0);
        Thread.sleep(5);
        assertEquals("v1", CacheHelper.get("k1"));
        assertNull(CacheHelper.get("k2"));
        CacheHelper.remove("k1");
        assertNull(CacheHelper.get("k1"));

        // Returns the entity's field names joined by commas.
        String fields = PropertieUtil.getAllPropertiesSplitByComma("bdm_tax_equipment");
        assertTrue(fields.contains("equipmentno") && fields.contains("terminalno"));
    }
}
