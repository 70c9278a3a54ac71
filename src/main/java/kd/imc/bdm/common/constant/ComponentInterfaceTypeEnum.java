/*
 * Operation type (czlx) codes sent to the tax-control component for printing, red-info and
 * vehicle-invoice actions, stored as strings such as "7" and "10".
 */
package kd.imc.bdm.common.constant;

/**
 * 税控组件接口操作类型（czlx）
 */
public enum ComponentInterfaceTypeEnum {

    INVOICEPRINT("7"),
    APPLY_RED_INFO("10"),
    DOWNLOAD_RED_INFO("11"),
    REVOKE_RED_INFO("12"),
    VEHICLE_INVOICE_OPEN("20"),
    VEHICLE_INVOICE_RED("21");

    private final String czlx;

    ComponentInterfaceTypeEnum(String czlx) {
        this.czlx = czlx;
    }

    public String getCzlx() {
        return czlx;
    }
}
