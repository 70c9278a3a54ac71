// Part of the platform stand-in (kd.bos): runs an entity operation. "save"/"writebacksave" save, "delete" deletes;
// operations whose plug-ins live in other applications (not in this program) succeed and change nothing.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.DataStore;

public class OperationServiceHelper {

    private OperationServiceHelper() {
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] dataEntities,
                                                 Object option) {
        if ("save".equals(operationKey) || "writebacksave".equals(operationKey)) {
            List<DynamicObject> objects = new ArrayList<>();
            for (Object entity : dataEntities) {
                objects.add(entity instanceof DynamicObject ? (DynamicObject) entity : DataStore.get(entityNumber, entity));
            }
            objects.removeIf(o -> o == null);
            DataStore.save(objects.toArray(new DynamicObject[0]), true);
        } else if ("delete".equals(operationKey)) {
            List<Object> pks = new ArrayList<>();
            for (Object entity : dataEntities) {
                pks.add(entity instanceof DynamicObject ? ((DynamicObject) entity).getPkValue() : entity);
            }
            DataStore.delete(new MainEntityType(entityNumber), pks.toArray());
        }
        return new OperationResult();
    }
}
