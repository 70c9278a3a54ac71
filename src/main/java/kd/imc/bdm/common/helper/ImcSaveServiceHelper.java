/*
 * Thin overloads over the platform save service. Single objects and lists are converted to an
 * array and reach the same array save; updates pass straight through.
 */
package kd.imc.bdm.common.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 数据保存：保存（新增或更新）后对象带上主键；更新只写对象上有的属性
 */
public class ImcSaveServiceHelper {

    public static void save(DynamicObject dynamicObject) {
        save(new DynamicObject[]{dynamicObject});
    }

    public static void save(List<DynamicObject> dynamicObjects) {
        // An empty list is passed on as an empty array.
        save(dynamicObjects.toArray(new DynamicObject[0]));
    }

    public static void save(DynamicObject[] dynamicObjects) {
        SaveServiceHelper.save(dynamicObjects);
    }

    public static void update(DynamicObject dynamicObject) {
        SaveServiceHelper.update(dynamicObject);
    }

    public static void update(DynamicObject[] dynamicObjects) {
        SaveServiceHelper.update(dynamicObjects);
    }
}
