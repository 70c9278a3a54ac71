// Part of the platform stand-in (kd.bos): copies of data entities.
package kd.bos.dataentity.utils;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.DataStore;

public class OrmUtils {

    private OrmUtils() {
    }

    /** 深复制（含分录）；clearPrimaryKeyValue 时清空对象及分录行的主键 */
    public static Object clone(DataEntityBase obj, boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
        DynamicObject copy = DataStore.copy((DynamicObject) obj);
        if (clearPrimaryKeyValue) {
            clearPk(copy);
        }
        return copy;
    }

    private static void clearPk(DynamicObject object) {
        object.values().remove("id");
        for (Object value : object.values().values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    clearPk(row);
                }
            }
        }
    }
}
