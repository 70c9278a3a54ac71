// Part of the platform stand-in (kd.bos): saves data entities to the data store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

public class SaveServiceHelper {

    private SaveServiceHelper() {
    }

    /** 新增或更新，返回保存后的对象（已分配主键） */
    public static Object[] save(DynamicObject[] dataEntities) {
        return DataStore.save(dataEntities, true);
    }

    /** 更新已有记录：只写对象上有的属性 */
    public static void update(DynamicObject[] dataEntities) {
        DataStore.save(dataEntities, false);
    }

    public static void update(DynamicObject dataEntity) {
        update(new DynamicObject[]{dataEntity});
    }
}
