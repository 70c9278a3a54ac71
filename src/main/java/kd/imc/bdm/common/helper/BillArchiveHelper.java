/*
 * Moves archived bills back into their live entity. revoke loads the archived rows by key and
 * builds a new live object for each through the recursive copy. It then saves the copies and
 * deletes the archived rows in one transaction. getArchiveEnetity only resolves, from
 * configuration, which archive entity a bill entity maps to.
 */
package kd.imc.bdm.common.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.util.ImcConfigUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 单据归档：归档实体由配置 bill_archive/单据实体编码 指定，归档的单据主键不变
 */
public class BillArchiveHelper {

    private static final Log log = LogFactory.getLog(BillArchiveHelper.class);

    /**
     * 单据实体对应的归档实体，未配置归档时为空串
     */
    public static String getArchiveEnetity(String entity) {
        // A missing configuration yields an empty string, never null.
        return StringUtils.defaultString(ImcConfigUtil.getValue("bill_archive", entity));
    }

    /**
     * 撤销归档：把归档实体中的单据（含分录，主键不变）搬回单据实体，返回撤销的单据数
     */
    public static int revoke(String entity, String archiveEntity, List<Long> pks) {
        MainEntityType archiveType = EntityMetadataCache.getDataEntityType(archiveEntity);
        // Keys not found in the archive are skipped, so the returned count can be below
        // pks.size(); if none are found, 0 is returned before any write.
        DynamicObject[] archived = BusinessDataServiceHelper.load(pks.toArray(), archiveType);
        if (archived.length == 0) {
            return 0;
        }
        DynamicObject[] bills = new DynamicObject[archived.length];
        Object[] ids = new Object[archived.length];
        for (int i = 0; i < archived.length; i++) {
            bills[i] = BusinessDataServiceHelper.newDynamicObject(entity);
            copy(archived[i], bills[i]);
            ids[i] = archived[i].getPkValue();
        }
        // Save comes before delete. A runtime failure in either marks the transaction for
        // rollback, is logged and is rethrown, so the caller sees the original exception.
        try (TXHandle tx = TX.required()) {
            try {
                SaveServiceHelper.save(bills);
                DeleteServiceHelper.delete(archiveType, ids);
            } catch (RuntimeException e) {
                tx.markRollback();
                log.error(String.format("单据%s撤销归档失败", entity), e);
                throw e;
            }
        }
        return bills.length;
    }

    private static void copy(DynamicObject from, DynamicObject to) {
        // Copies each property of the source type by name. Entry properties recurse row by row
        // into newly added target rows, so nested entries are copied at every depth.
        for (IDataEntityProperty property : from.getDataEntityType().getProperties()) {
            String name = property.getName();
            if (property instanceof EntryProp) {
                DynamicObjectCollection rows = to.getDynamicObjectCollection(name);
                for (DynamicObject row : from.getDynamicObjectCollection(name)) {
                    copy(row, rows.addNew());
                }
            } else {
                to.set(name, from.get(name));
            }
        }
        // Set after the loop so that the key, including each entry row's key, matches the archived
        // one.
        to.set("id", from.getPkValue());
    }
}
