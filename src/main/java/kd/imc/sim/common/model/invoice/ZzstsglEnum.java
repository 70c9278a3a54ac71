/*
 * Holds the preferential-policy description text for special VAT management; TEN is its only
 * constant.
 */
package kd.imc.sim.common.model.invoice;

/**
 * 增值税特殊管理（优惠政策内容）
 */
public enum ZzstsglEnum {
    TEN("按5%简易征收减按1.5%计征");

    private final String description;

    ZzstsglEnum(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
