/*
 * Answers channel questions by checking whether any tax equipment under a tax number has one of
 * the given types; every public check funnels into hasEquipmentType.
 */
package kd.imc.bdm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.util.TaxUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 企业数电开票通道：按税号下的税控设备类型判断（12 电子税局，13 乐企直连，14 乐企联用）
 */
public class EnterpriseHelper {

    /**
     * 是否乐企通道（直连或联用）
     */
    public static boolean isLqptChannel(String taxNo) {
        return hasEquipmentType(taxNo, "13", "14");
    }

    /**
     * 是否乐企直连通道
     */
    public static boolean isDirectLqptChannel(String taxNo) {
        return hasEquipmentType(taxNo, "13");
    }

    /**
     * 组织是否乐企联用
     */
    public static boolean isLeqiCombineOrg(long orgId) {
        DynamicObject org = TaxUtils.getEpInfoByOrg(orgId);
        // The number of the organization's enterprise info is used as the tax number; a missing
        // org or missing info gives false.
        DynamicObject epInfo = org == null ? null : org.getDynamicObject("epinfo");
        return epInfo != null && hasEquipmentType(epInfo.getString("number"), "14");
    }

    /**
     * 税号下是否有所给类型的设备
     */
    static boolean hasEquipmentType(String taxNo, String... equipmentTypes) {
        if (StringUtils.isBlank(taxNo)) {
            // A blank tax number returns false without querying.
            return false;
        }
        QFilter filter = new QFilter("epinfo.number", "=", taxNo).and("equipmenttype", "in", equipmentTypes);
        // Filters on the enterprise info number and an in-list of types, so one matching device is
        // enough.
        return QueryServiceHelper.exists("bdm_tax_equipment", filter.toArray());
    }
}
