/*
 * Wraps a single tax classification code string for a motor-vehicle invoice.
 */
package kd.imc.sim.common.dto.vehicle;

/**
 * 机动车发票税收分类编码
 */
public class VehicleInvoiceTaxCodeDTO {

    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
