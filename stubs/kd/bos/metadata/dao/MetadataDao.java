// Part of the platform stand-in (kd.bos): entity metadata lookups.
package kd.bos.metadata.dao;

import kd.bos.orm.DataStore;

public class MetadataDao {

    private MetadataDao() {
    }

    /** 实体是否存在 */
    public static boolean checkNumber(String number) {
        return DataStore.knows(number);
    }
}
