/*
 * Confirmation states of a red-letter confirmation bill, each paired with the two-digit status
 * code that getBillCode returns.
 */
package kd.imc.sim.common.constant;

/**
 * 红字确认单确认状态
 */
public enum RedConfirmStatusEnum {

    /**
     * 销方录入待购方确认
     */
    SELLER_CONFIRM("02"),

    /**
     * 购方录入待销方确认
     */
    BUYER_CONFIRM("03"),

    /**
     * 购销双方已确认
     */
    ALL_CONFIRM("04");

    private final String billCode;

    RedConfirmStatusEnum(String billCode) {
        this.billCode = billCode;
    }

    public String getBillCode() {
        return billCode;
    }
}
