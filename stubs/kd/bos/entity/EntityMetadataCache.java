// Part of the platform stand-in (kd.bos): entity metadata by entity number.
package kd.bos.entity;

import kd.bos.entity.botp.runtime.TableDefine;

public class EntityMetadataCache {

    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entityNumber) {
        return new MainEntityType(entityNumber);
    }

    /** 主表定义：表 id 由实体编码确定 */
    public static TableDefine loadMainTableDefine(String entityNumber) {
        return new TableDefine((long) entityNumber.hashCode());
    }
}
