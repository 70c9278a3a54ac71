/*
 * Looks up tax equipment records in bdm_tax_equipment, either by taxpayer number plus device
 * number or by device number alone.
 */
package kd.imc.sim.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DeviceUtil {

    public static DynamicObject getDeviceByTaxpayerIdAndDeviceNo(String taxpayerId, String deviceNo) {
            QFilter filter = new QFilter("epinfo.number", "=", taxpayerId).and("equipmentno", "=", deviceNo);
        // Only equipmenttype and disen are loaded, so other fields on the returned object are not
        // populated.
        return BusinessDataServiceHelper.loadSingle("bdm_tax_equipment", "equipmenttype,disen", new QFilter[]{filter});
    }

    public static String getDevType(String devno) {
        QFilter filter = new QFilter("equipmentno", "=", devno);
        // When no record matches, the method returns an empty string rather than null.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("bdm_tax_equipment", "equipmenttype", filter.toArray());
        if (null == dynamicObject) {
            return "";
        }
        return dynamicObject.getString("equipmenttype");
    }

}
