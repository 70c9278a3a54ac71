/*
 * Builds comma-separated field lists from entity metadata for load calls, with entry fields
 * optionally included as entry.field.
 */
package kd.imc.bdm.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;

/**
 * 实体的属性列表，用作加载数据时的字段
 */
public class PropertieUtil {

    /**
     * 全部属性（含分录属性），逗号分隔
     */
    public static String getAllPropertiesSplitByComma(String entity) {
        return getAllPropertiesSplitByComma(entity, true);
    }

    /**
     * @param containEntry 是否含分录属性（分录名.属性名）
     */
    public static String getAllPropertiesSplitByComma(String entity, boolean containEntry) {
        List<String> fields = new ArrayList<>();
        // Fields follow the metadata order. For example, header field billno and entry items with
        // goodsname and amount give billno,items.goodsname,items.amount, or just billno when
        // containEntry is false.
        for (IDataEntityProperty property : EntityMetadataCache.getDataEntityType(entity).getProperties()) {
            if (!(property instanceof EntryProp)) {
                fields.add(property.getName());
            } else if (containEntry) {
                for (IDataEntityProperty entryProperty : ((EntryProp) property).getDynamicCollectionItemPropertyType().getProperties()) {
                    // The entry property itself is not listed; only its sub-properties appear,
                    // each prefixed with the entry name.
                    fields.add(property.getName() + "." + entryProperty.getName());
                }
            }
        }
        return String.join(",", fields);
    }
}
