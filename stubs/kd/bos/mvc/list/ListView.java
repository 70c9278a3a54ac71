// Part of the platform stand-in (kd.bos): a plain list view of a bill list, with its selected rows.
package kd.bos.mvc.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.list.IListView;
import kd.bos.mvc.form.FormView;

public class ListView extends FormView implements IListView {

    private final String billFormId;
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    public ListView(String listFormId, String billFormId) {
        super(listFormId);
        this.billFormId = billFormId;
    }

    public String getEntityTypeId() {
        return billFormId;
    }

    @Override
    public String getBillFormId() {
        return billFormId;
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }
}
