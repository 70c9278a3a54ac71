// Part of the platform stand-in (kd.bos): the rows selected in a list, held as their primary keys.
package kd.bos.entity.datamodel;

import java.util.ArrayList;

public class ListSelectedRowCollection extends ArrayList<Object> {

    private static final long serialVersionUID = 1L;

    public Object[] getPrimaryKeyValues() {
        return toArray();
    }
}
