/*
 * Single-flag bean; fromRedMatchBill is a primitive boolean, so it reads false until set.
 */
package kd.imc.bdm.common.dto;

/**
 * 发票的单据匹配情况
 */
public class InvoiceMatchVo {

    private boolean fromRedMatchBill; // 是否来源于红字匹配单

    public boolean isFromRedMatchBill() {
        return fromRedMatchBill;
    }

    public void setFromRedMatchBill(boolean fromRedMatchBill) {
        this.fromRedMatchBill = fromRedMatchBill;
    }
}
