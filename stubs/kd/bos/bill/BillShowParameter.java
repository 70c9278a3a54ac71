// Part of the platform stand-in (kd.bos): the parameters a bill form is shown with.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {

    private Object pkId;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public void setStatus(OperationStatus status) {
        // 替身只按主键打开，不区分查看、编辑状态
    }
}
