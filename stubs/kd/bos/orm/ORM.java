// Part of the platform stand-in (kd.bos): ORM queries returning a DataSet over the data store.
package kd.bos.orm;

import java.util.Iterator;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ORM {

    private ORM() {
    }

    public static ORM create() {
        return new ORM();
    }

    /**
     * Fetches all rows at once through QueryServiceHelper and ignores algoKey; close() frees
     * nothing, whereas a platform DataSet holds resources until closed.
     */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        Iterator<DynamicObject> rows = QueryServiceHelper.query(entityName, selectFields, filters, orderBy, -1).iterator();
        return new DataSet() {
            @Override
            public boolean hasNext() {
                return rows.hasNext();
            }

            @Override
            public Row next() {
                DynamicObject row = rows.next();
                return new Row() {
                    @Override
                    public Object get(String field) {
                        return row.get(field);
                    }

                    @Override
                    public String getString(String field) {
                        return row.get(field) == null ? null : row.getString(field);
                    }

                    @Override
                    public Long getLong(String field) {
                        return row.get(field) == null ? null : row.getLong(field);
                    }
                };
            }

            @Override
            public void close() {
                // 内存数据，无需释放
            }
        };
    }
}
