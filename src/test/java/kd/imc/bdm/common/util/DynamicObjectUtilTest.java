/*
 * Checks the DynamicObjectUtil and BeanUtil conversions between beans, JSON and records: bean to
 * record and back, scaled and unscaled bean reads, full and header-only copies, JSON output with
 * items, and reading a long from a reference.
 */
package kd.imc.bdm.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.annotation.BeanFieldAnnotation;
import kd.imc.bdm.common.model.BaseInvoiceItem;
import kd.imc.sim.common.TestSupport;
import kd.imc.sim.common.model.redinfo.Resp93007Fyxm;
import kd.imc.sim.common.model.redinfo.Resp93007Hzxxb;

class DynamicObjectUtilTest {

    @BeforeEach
    void setUp() {
        TestSupport.reset();
    }

    @Test
    void beanToDynamicObjectAndBack() {
        Resp93007Hzxxb xxb = new Resp93007Hzxxb();
        xxb.setXxbbh("4403012301000001");
        xxb.setHjje(new BigDecimal("-100.00"));
        xxb.setDate(new Date(0));
        Resp93007Fyxm fyxm = new Resp93007Fyxm();
        fyxm.setSpmc("*电子*键盘");
        fyxm.setSpsl(new BigDecimal("-2"));
        xxb.setFyxm(Collections.singletonList(fyxm));
        DynamicObject redInfo = BusinessDataServiceHelper.newDynamicObject("sim_red_info");
        redInfo.set("salername", "原销方");

        // Fills the red info from the bean: xxbbh goes to infocode and each fyxm to an items row.
        // salername has no value in the bean, so it keeps "原销方".
        DynamicObjectUtil.bean2DynamicObject(xxb, redInfo);
        assertEquals("4403012301000001", redInfo.getString("infocode"));
        assertEquals("原销方", redInfo.getString("salername"));
        assertEquals("*电子*键盘", redInfo.getDynamicObjectCollection("items").get(0).getString("goodsname"));

        // Reads the record back into a new bean. salername comes back through xfmc; gfmc was never
        // set on either side, so it stays null.
        Resp93007Hzxxb back = DynamicObjectUtil.dynamicObject2Bean(Resp93007Hzxxb.class, redInfo);
        assertEquals(new BigDecimal("-100.00"), back.getHjje());
        assertEquals(new Date(0), back.getDate());
        assertEquals("原销方", back.getXfmc());
        assertNull(back.getGfmc());
        assertEquals(new BigDecimal("-2"), back.getFyxm().get(0).getSpsl());
    }

    @Test
    void scaleAndSimpleBean() {
        DynamicObject item = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
        item.set("num", "3.14159");
        item.set("taxamount", new BigDecimal("113"));
        // scale = 2 cuts "3.14159" to 3.14.
        assertEquals(new BigDecimal("3.14"), DynamicObjectUtil.dynamicObject2Bean(ScaledItem.class, item).num);
        BaseInvoiceItem simple = BeanUtil.dynamicObject2SimpleBean(item, BaseInvoiceItem.class);
        assertEquals(new BigDecimal("113"), simple.getTaxAmount());
        // The simple bean ignores any scale and keeps 3.14159 together with 113.
        assertEquals(new BigDecimal("3.14159"), simple.getNum());
    }

    @Test
    void copyJsonAndReferences() {
        DynamicObject org = TestSupport.save("bdm_org", "name", "组织");
        DynamicObject invoice = TestSupport.save("sim_vatinvoice", "orgid", org, "issuetime", new Date(0), "remark", "r");
        invoice.getDynamicObjectCollection("items").addNew().set("amount", new BigDecimal("10"));

        DynamicObject copy = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
        // The copy keeps the items but gets pk 0L, not the source's id.
        DynamicObjectUtil.copyDynamicObject(invoice, copy);
        assertEquals(0L, copy.getPkValue());
        assertEquals(new BigDecimal("10"), copy.getDynamicObjectCollection("items").get(0).getBigDecimal("amount"));
        DynamicObject header = BusinessDataServiceHelper.newDynamicObject("sim_red_info");
        // Copies header fields only. Afterwards the field check reports remark as present and
        // items as not.
        DynamicObjectUtil.copyDynamicObjectWithOutItems(invoice, header);
        assertFalse(DynamicObjectUtil.checkDynamicObjectHasField(header, "items"));
        assertTrue(DynamicObjectUtil.checkDynamicObjectHasField(header, "remark"));

        JSONObject json = new JSONObject();
        // A referenced record becomes its pk value, a date becomes "yyyy-MM-dd HH:mm:ss" text, and
        // the entries become a JSON array.
        DynamicObjectUtil.dynamicObject2JsonContainItems(invoice, json);
        assertEquals(org.getPkValue(), json.get("orgid"));
        assertEquals(DateUtils.format(new Date(0), "yyyy-MM-dd HH:mm:ss"), json.getString("issuetime"));
        assertEquals(1, json.getJSONArray("items").size());

        assertEquals((long) (Long) org.getPkValue(), DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")));
        // A reference gives its pk, the numeric string "12" gives 12, and null gives 0.
        assertEquals(12L, DynamicObjectUtil.getDynamicObjectLongValue("12"));
        assertEquals(0L, DynamicObjectUtil.getDynamicObjectLongValue(null));
    }

    static class ScaledItem {
        /**
         * Tells dynamicObject2Bean to round this field to 2 decimal places.
         */
        @BeanFieldAnnotation(scale = 2)
        private BigDecimal num;
    }
}
