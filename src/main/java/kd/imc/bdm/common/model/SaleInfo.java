/*
 * Carries an organization's seller name, tax number and default device and terminal as a plain
 * bean; its fields have no BeanFieldAnnotation, so the annotation-based conversion in
 * DynamicObjectUtil skips them, while BeanUtil.dynamicObject2SimpleBean fills them from
 * lower-cased property names such as saletaxno.
 */
package kd.imc.bdm.common.model;

/**
 * 组织的销方信息
 */
public class SaleInfo {

    private String saleName;
    private String saleTaxNo;
    private String defaultDev; // 默认设备编号
    private String defaultTerminal; // 默认终端

    public String getSaleName() {
        return saleName;
    }

    public void setSaleName(String saleName) {
        this.saleName = saleName;
    }

    public String getSaleTaxNo() {
        return saleTaxNo;
    }

    public void setSaleTaxNo(String saleTaxNo) {
        this.saleTaxNo = saleTaxNo;
    }

    public String getDefaultDev() {
        return defaultDev;
    }

    public void setDefaultDev(String defaultDev) {
        this.defaultDev = defaultDev;
    }

    public String getDefaultTerminal() {
        return defaultTerminal;
    }

    public void setDefaultTerminal(String defaultTerminal) {
        this.defaultTerminal = defaultTerminal;
    }
}
