// Part of the platform stand-in (kd.bos): the list control of a bill list; counts its refreshes.
package kd.bos.list;

import kd.bos.form.control.Control;

public class BillList extends Control {

    private int refreshCount;

    /**
     * This stub does nothing here, while the platform's list clears its selected rows.
     */
    public void clearSelection() {
        // 替身列表无选中行状态
    }

    public void refresh() {
        refreshCount++;
    }

    public int getRefreshCount() {
        return refreshCount;
    }
}
