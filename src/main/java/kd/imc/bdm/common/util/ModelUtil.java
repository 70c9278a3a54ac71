/*
 * Copies the header field values of a form's data model into a new, unsaved object of a named
 * entity. The entity's metadata decides which field names are read.
 */
package kd.imc.bdm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 表单数据模型
 */
public class ModelUtil {

    /**
     * 按实体的表头属性，把表单模型中有值的字段复制到该实体的新对象
     */
    public static DynamicObject getModelValue2DynamicObject(String entity, AbstractFormPlugin formPlugin) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        IDataModel model = formPlugin.getView().getModel();
        for (IDataEntityProperty property : EntityMetadataCache.getDataEntityType(entity).getProperties()) {
            // Entry properties are never read, so entry rows are not copied.
            Object value = property instanceof EntryProp ? null : model.getValue(property.getName());
            // Null values are skipped, so the new object keeps its own defaults for those fields.
            if (value != null) {
                object.set(property.getName(), value);
            }
        }
        return object;
    }
}
