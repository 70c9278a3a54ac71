/*
 * Flattens an organization's item setting into a name-to-value map.
 */
package kd.imc.bdm.common.helper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 商品信息设置（bdm_invitem_config，每个组织一条）
 */
public class InvItemConfigHelper {

    /** 组织的商品信息设置，字段名 -> 值；未设置时为空 */
    public static Map<String, Object> getInvItemConfig(long orgId) {
        // An organization without a setting gets an empty map, not null.
        Map<String, Object> config = new HashMap<>();
        DynamicObject setting = BusinessDataServiceHelper.loadSingle("bdm_invitem_config", new QFilter("org", "=", orgId).toArray());
        if (setting != null) {
            // Every property of the loaded type is copied, so the map's keys follow the entity's
            // fields.
            for (IDataEntityProperty property : setting.getDataEntityType().getProperties()) {
                config.put(property.getName(), setting.get(property.getName()));
            }
        }
        return config;
    }
}
