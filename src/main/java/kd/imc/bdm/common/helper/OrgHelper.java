/*
 * Builds "field in collection" filters and runs a plain query with them. The one-argument filter
 * fixes the field to id. getListByIds passes the filter to QueryServiceHelper.query and returns
 * the matching rows of the given entity.
 */
package kd.imc.bdm.common.helper;

import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 按主键（或指定字段）集合查询的公共方法
 */
public class OrgHelper {

    /**
     * Delegates with field "id", so the filter compares primary keys; RelationHelper uses this
     * form to load bills by collected ids.
     */
    public static QFilter getIdFilter(Collection<?> ids) {
        return getIdFilter(ids, "id");
    }

    /** 字段 in 集合 */
    public static QFilter getIdFilter(Collection<?> ids, String field) {
        return new QFilter(field, QCP.in, ids);
    }

    /**
     * fields is the select list; field names the column compared with ids, which need not be the
     * primary key.
     */
    public static DynamicObjectCollection getListByIds(String entity, String fields, List<Object> ids, String field) {
        return QueryServiceHelper.query(entity, fields, getIdFilter(ids, field).toArray());
    }
}
