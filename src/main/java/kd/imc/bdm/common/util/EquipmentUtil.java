/*
 * Looks up a company's tax-control devices by device number and tax number, and checks that an
 * invoice's device exists and is enabled. getEquipmentListByDevNo runs the one query. The other
 * methods narrow its id-ordered result, either to the first row or to the first row whose terminal
 * number fits. checkEquipment turns a missing or disabled device into a MsgException.
 */
package kd.imc.bdm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.model.BaseInvoice;

import org.apache.commons.lang3.StringUtils;

/**
 * 税控设备（bdm_tax_equipment：equipmentno 设备编号，equipmenttype 设备类型，epinfo 所属企业（number 为税号），
 * terminalno 终端号，disen 启用状态，"0" 为禁用）
 */
public class EquipmentUtil {

    private static final String ENTITY = "bdm_tax_equipment";

    /**
     * 税号下该设备编号的设备
     */
    public static DynamicObject[] getEquipmentListByDevNo(String equipmentNo, String taxNo) {
        QFilter filter = new QFilter("equipmentno", "=", equipmentNo).and("epinfo.number", "=", taxNo);
        // Loads every property of the entity, entry fields included, sorted by id, so callers that
        // pick the first row get the lowest id.
        return BusinessDataServiceHelper.load(ENTITY, PropertieUtil.getAllPropertiesSplitByComma(ENTITY), filter.toArray(), "id");
    }

    /**
     * 税号下该设备编号的第一台设备，没有时为 null
     */
    public static DynamicObject getEquipmentDynamicObjectByDevNo(String equipmentNo, String taxNo) {
        DynamicObject[] equipments = getEquipmentListByDevNo(equipmentNo, taxNo);
        // An empty result yields null, so callers must check before reading fields.
        return equipments.length == 0 ? null : equipments[0];
    }

    /**
     * 税号下该设备编号的设备；设备登记了终端号（乐影服务器一个编号下有多个终端）时终端号须一致。没有时为 null
     */
    public static DynamicObject getCommonEquipment(String equipmentNo, String taxNo, String terminalNo) {
        for (DynamicObject equipment : getEquipmentListByDevNo(equipmentNo, taxNo)) {
            String equipmentTerminalNo = equipment.getString("terminalno");
            // A device without a terminal number matches any terminalNo. For example, with devices
            // registered as T1 and T2, a request for T2 skips T1 and returns T2. A null terminalNo
            // matches only devices whose terminal number is blank.
            if (StringUtils.isBlank(equipmentTerminalNo) || equipmentTerminalNo.equals(terminalNo)) {
                return equipment;
            }
        }
        return null;
    }

    /**
     * 校验开票设备：须在税号下存在且未禁用
     */
    public static void checkEquipment(BaseInvoice invoice, String taxNo) {
        // Uses the first device for the number, without regard to its terminal number.
        DynamicObject equipment = getEquipmentDynamicObjectByDevNo(invoice.getJqbh(), taxNo);
        if (equipment == null) {
            throw new MsgException(String.format(ResManager.loadKDString("税号%1$s下不存在设备编号%2$s", "EquipmentUtil_0", "imc-bdm-common"),
                    taxNo, invoice.getJqbh()));
        }
        // Only the value "0" counts as disabled; any other value, including null, passes.
        if ("0".equals(equipment.getString("disen"))) {
            throw new MsgException(String.format(ResManager.loadKDString("设备%s已禁用", "EquipmentUtil_1", "imc-bdm-common"),
                    invoice.getJqbh()));
        }
    }
}
