// Part of the platform stand-in (kd.bos): deletes records (or entry rows) from the data store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    private DeleteServiceHelper() {
    }

    public static int delete(String entityName, QFilter[] filters) {
        return DataStore.delete(entityName, filters);
    }

    public static void delete(DynamicObjectType type, Object[] pks) {
        DataStore.delete(type, pks);
    }
}
