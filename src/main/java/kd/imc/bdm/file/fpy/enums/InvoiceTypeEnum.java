/*
 * Maps two vehicle invoice kinds to the base codes of the matching InvoiceType constants, which
 * getValue returns.
 */
package kd.imc.bdm.file.fpy.enums;

import kd.imc.bdm.common.constant.InvoiceType;

/**
 * 版式文件发票类型（税务发票类型代码）
 */
public enum InvoiceTypeEnum {

    CAR_VEHICLE_INVOICE(InvoiceType.ALL_E_VEHICLE_NORMAL_ELE.getBaseCode()),
    USED_CAR_INVOICE(InvoiceType.ALL_E_PAPER_USED_CAR_ELE.getBaseCode());

    private final String value;

    InvoiceTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
