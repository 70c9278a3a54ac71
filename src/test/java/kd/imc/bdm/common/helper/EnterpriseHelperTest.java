/*
 * Checks channel and paper-type decisions that depend on which equipment type is attached to a tax
 * number's enterprise. setUp links org 301 to an enterprise with type 13 equipment and org 302 to
 * one with type 14; the type 12 enterprise has no org. The tests compare results across these
 * three tax numbers, and org 303, which has none.
 */
package kd.imc.bdm.common.helper;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.sim.common.TestSupport;

class EnterpriseHelperTest {

    @BeforeEach
    void setUp() {
        TestSupport.reset();
        TestSupport.save("bdm_org", "id", 301L, "epinfo", equipment("91110000LQ000013XX", "13"));
        TestSupport.save("bdm_org", "id", 302L, "epinfo", equipment("91110000LQ000014XX", "14"));
        equipment("91110000RPA00012XX", "12");
    }

    /**
     * Saves an enterprise numbered taxNo and one equipment record "dev" + type of that type linked
     * to it, then returns the enterprise so an org can reference it.
     */
    private static DynamicObject equipment(String taxNo, String type) {
        DynamicObject enterprise = TestSupport.save("bdm_enterprise_baseinfo", "number", taxNo);
        TestSupport.save("bdm_tax_equipment", "equipmentno", "dev" + type, "equipmenttype", type, "epinfo", enterprise);
        return enterprise;
    }

    @Test
    void channelOfTaxNo() {
        assertTrue(EnterpriseHelper.isLqptChannel("91110000LQ000013XX"));
        // Type 13 counts as both an lqpt channel and a direct one, while type 14 counts only as an
        // lqpt channel.
        assertTrue(EnterpriseHelper.isDirectLqptChannel("91110000LQ000013XX"));
        assertTrue(EnterpriseHelper.isLqptChannel("91110000LQ000014XX"));
        assertFalse(EnterpriseHelper.isDirectLqptChannel("91110000LQ000014XX"));
        assertFalse(EnterpriseHelper.isLqptChannel("91110000RPA00012XX"));
        assertFalse(EnterpriseHelper.isLqptChannel(""));
        assertTrue(EnterpriseHelper.isLeqiCombineOrg(302L));
        assertFalse(EnterpriseHelper.isLeqiCombineOrg(301L));
        // An org with no record yields false rather than an error.
        assertFalse(EnterpriseHelper.isLeqiCombineOrg(303L));
    }

    @Test
    void elePaperOnlyForPaperTypesOfRpaTaxpayers() {
        // True only for the type 12 taxpayer and only with 004 or 007; 026, or the type 13
        // taxpayer, gives false.
        assertTrue(AllEleAuthHelper.elePaperSetValue("91110000RPA00012XX", "004"));
        assertTrue(AllEleAuthHelper.elePaperSetValue("91110000RPA00012XX", "007"));
        assertFalse(AllEleAuthHelper.elePaperSetValue("91110000RPA00012XX", "026"));
        assertFalse(AllEleAuthHelper.elePaperSetValue("91110000LQ000013XX", "004"));
        assertTrue(AllEleAuthHelper.isElePaper("1"));
        assertFalse(AllEleAuthHelper.isElePaper("0"));
        // Only "1" counts; "0" and null both give false.
        assertFalse(AllEleAuthHelper.isElePaper(null));
    }
}
