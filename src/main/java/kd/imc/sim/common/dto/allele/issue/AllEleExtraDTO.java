/*
 * Bean for one additional element (name, type and value); each field's BeanFieldAnnotation names
 * the entry field it maps to, for example extrainfovalue for extraValue.
 */
package kd.imc.sim.common.dto.allele.issue;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 附加要素
 */
public class AllEleExtraDTO {

    @BeanFieldAnnotation(dynamicFiled = "extrainfoname")
    private String extraName;
    /**
     * extraValue stays a String for all three kinds, so a numeric or date value is held as text.
     */
    @BeanFieldAnnotation(dynamicFiled = "extrainfotype")
    private String extraType; // 0 文本 1 数值 2 日期
    @BeanFieldAnnotation(dynamicFiled = "extrainfovalue")
    private String extraValue;

    public String getExtraName() {
        return extraName;
    }

    public void setExtraName(String extraName) {
        this.extraName = extraName;
    }

    public String getExtraType() {
        return extraType;
    }

    public void setExtraType(String extraType) {
        this.extraType = extraType;
    }

    public String getExtraValue() {
        return extraValue;
    }

    public void setExtraValue(String extraValue) {
        this.extraValue = extraValue;
    }
}
