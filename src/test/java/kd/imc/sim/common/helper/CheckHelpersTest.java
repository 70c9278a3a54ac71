/*
 * Checks two guards that run before acting on data: CheckCurrentOrgHelper refuses selected rows
 * whose orgid is not the current organisation, and CACheckHelper refuses issuing once the CA
 * certificate of the invoice's device has expired. Each test saves the base data the helper reads
 * and calls it once. The CA test then changes the device, saves it again and repeats the call, so
 * the order is save, call, change and save, call.
 */
package kd.imc.sim.common.helper;

import static kd.imc.sim.common.TestSupport.ORG_ID;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.constant.ImcPermItemEnum;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.model.BaseInvoice;
import kd.imc.sim.common.TestSupport;

/**
 * 所选数据的组织权限、开票设备 CA 证书校验
 */
class CheckHelpersTest {

    @BeforeEach
    void setUp() {
        // Runs before each test, so every test starts from TestSupport's reset state and not from
        // rows saved by another test.
        TestSupport.reset();
    }

    @Test
    void rowsOfAnotherOrgAreBlocked() {
        // ORG_ID is the organisation the helper accepts and 200L is any other id, so B2 is the row
        // that must be refused.
        DynamicObject own = TestSupport.save("sim_vatinvoice", "billno", "B1", "orgid", ORG_ID);
        DynamicObject other = TestSupport.save("sim_vatinvoice", "billno", "B2", "orgid", 200L);
        AbstractListPlugin plugin = new AbstractListPlugin();
        assertDoesNotThrow(() -> CheckCurrentOrgHelper.checkSelectRowsCurrentAuthor(plugin, ImcPermItemEnum.IMC_PRE_QUERY,
                new DynamicObject[]{own}));
        // Own comes first and other second, and the message names B2, so the check reaches the
        // second row and reports the bill number of the row it refuses.
        KDBizException e = assertThrows(KDBizException.class, () -> CheckCurrentOrgHelper.checkSelectRowsCurrentAuthor(plugin,
                ImcPermItemEnum.IMC_PRE_QUERY, new DynamicObject[]{own, other}));
        assertEquals("单据B2不属于当前组织，没有该操作权限", e.getMessage());
    }

    @Test
    void anExpiredCaCertificateStopsIssuing() {
        DynamicObject enterprise = TestSupport.save("bdm_enterprise_baseinfo", "number", "91110000000000001X");
        // The device is tied to the enterprise through epinfo and to the invoice through
        // equipmentno equal to jqbh. The tax number passed to the helper equals the enterprise
        // number.
        DynamicObject device = TestSupport.save("bdm_tax_equipment", "equipmentno", "499000000001", "equipmenttype", "2",
                "epinfo", enterprise);
        BaseInvoice invoice = new BaseInvoice();
        invoice.setJqbh("499000000001");
        assertDoesNotThrow(() -> CACheckHelper.checkCaIsAvailable(invoice, "91110000000000001X"));
        // Sets the end date 86400000 ms (one day) before now and saves it, so the second call sees
        // an expired certificate. Before this the field is unset and the call passes.
        device.set("caenddate", new Date(System.currentTimeMillis() - 86400000L));
        SaveServiceHelper.save(new DynamicObject[]{device});
        assertThrows(MsgException.class, () -> CACheckHelper.checkCaIsAvailable(invoice, "91110000000000001X"));
    }
}
