/*
 * Loads one sim_class_mapping_cfg record, either by its number or by a filter the caller supplies,
 * and returns null when nothing matches.
 */
package kd.imc.sim.common.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SimClassMappingService {
    /**
     * 根据编码（访问系统的前缀）获取接口的配置
     *
     * @param systemPrefix
     * @return
     */
    public static DynamicObject getInterfaceByCode(String systemPrefix) {
        QFilter qFilter = new QFilter("number", "=", systemPrefix);
        // Only the id is fetched first; the full record with all its fields is then loaded by that
        // primary key.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("sim_class_mapping_cfg", "id",
                new QFilter[]{qFilter});
        if (dynamicObject != null) {
            Long pkId = dynamicObject.getLong("id");
            return BusinessDataServiceHelper.loadSingle(pkId, "sim_class_mapping_cfg");
        } else {
            return null;
        }
    }

    /**
     * 根据查询条件获取接口的配置
     *
     * @param qFilter 查询条件
     * @return
     */
    public static DynamicObject getInterfaceByCondition(QFilter qFilter) {
        // Same two-step load as getInterfaceByCode, but with the caller's filter as given; a null
        // result passes straight through.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("sim_class_mapping_cfg", "id",
                new QFilter[]{qFilter});
        if (dynamicObject != null) {
            Long pkId = dynamicObject.getLong("id");

            dynamicObject = BusinessDataServiceHelper.loadSingle(pkId, "sim_class_mapping_cfg");
        }

        return dynamicObject;
    }

}
