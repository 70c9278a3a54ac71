/*
 * Stops invoicing when the device's CA certificate has expired: it looks up the device by number
 * and tax number and throws a MsgException naming the device and the expiry day. No device record,
 * or no end date on it, means no check.
 */
package kd.imc.sim.common.helper;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.model.BaseInvoice;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.EquipmentUtil;

/**
 * 开票设备 CA 证书校验（bdm_tax_equipment.caenddate 证书有效期止，未登记时不校验）
 */
public class CACheckHelper {

    public static void checkCaIsAvailable(BaseInvoice invoice, String taxNo) {
        DynamicObject equipment = EquipmentUtil.getEquipmentDynamicObjectByDevNo(invoice.getJqbh(), taxNo);
        Date caEndDate = equipment == null ? null : equipment.getDate("caenddate");
        // The end date is compared with the current moment, so a date stored as midnight already
        // counts as past from the start of that day; the message shows only the yyyy-MM-dd part.
        if (caEndDate != null && caEndDate.before(new Date())) {
            throw new MsgException(String.format(ResManager.loadKDString("设备%1$s的CA证书已于%2$s过期，请更新证书后再开票",
                    "CACheckHelper_0", "imc-sim-common"), invoice.getJqbh(), DateUtils.format(caEndDate, "yyyy-MM-dd")));
        }
    }
}
