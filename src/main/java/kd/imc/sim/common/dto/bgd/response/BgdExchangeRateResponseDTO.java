/*
 * Carries one response record as plain mutable fields, each with a getter and setter. It holds two
 * string keys (bzdm, nf), two more strings (yf, workday), a single BigDecimal yhl, thirty-one
 * numbered BigDecimals rhl1 to rhl31, and an error code and message. Every field except the error
 * pair carries a BeanFieldAnnotation whose dynamicFiled value names the key the field is paired
 * with. Code that reads that annotation can therefore fill or read the record by key instead of by
 * Java name. The error code starts at the success code, so a record that is filled without
 * touching it reports success.
 */
package kd.imc.sim.common.dto.bgd.response;

import java.math.BigDecimal;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;
import kd.imc.bdm.common.message.constant.ErrorType;

/**
 * The class has only the default constructor, holds no logic and checks nothing. Each setter
 * stores its argument as given, null included, and each getter returns the stored reference.
 */
public class BgdExchangeRateResponseDTO {
    /**
     * For bzdm, nf, yf, workday and yhl the dynamicFiled key equals the field name. Renaming one
     * of these fields leaves its key unchanged, while editing the annotation value changes which
     * key the field is paired with.
     */
    @BeanFieldAnnotation(dynamicFiled = "bzdm")
    private String bzdm;
    @BeanFieldAnnotation(dynamicFiled = "nf")
    private String nf;

    public String getBzdm() {
        return bzdm;
    }

    public void setBzdm(String bzdm) {
        this.bzdm = bzdm;
    }

    public String getNf() {
        return nf;
    }

    public void setNf(String nf) {
        this.nf = nf;
    }

    public String getYf() {
        return yf;
    }

    public void setYf(String yf) {
        this.yf = yf;
    }

    public String getWorkday() {
        return workday;
    }

    public void setWorkday(String workday) {
        this.workday = workday;
    }

    public BigDecimal getYhl() {
        return yhl;
    }

    public void setYhl(BigDecimal yhl) {
        this.yhl = yhl;
    }

    /**
     * The accessor names follow the field name rhl, not the key yhl1 it is paired with. Java
     * callers go through getRhl1 to getRhl31, while annotation-driven code sees yhl1 to yhl31.
     */
    public BigDecimal getRhl1() {
        return rhl1;
    }

    public void setRhl1(BigDecimal rhl1) {
        this.rhl1 = rhl1;
    }

    public BigDecimal getRhl2() {
        return rhl2;
    }

    public void setRhl2(BigDecimal rhl2) {
        this.rhl2 = rhl2;
    }

    public BigDecimal getRhl3() {
        return rhl3;
    }

    public void setRhl3(BigDecimal rhl3) {
        this.rhl3 = rhl3;
    }

    public BigDecimal getRhl4() {
        return rhl4;
    }

    public void setRhl4(BigDecimal rhl4) {
        this.rhl4 = rhl4;
    }

    public BigDecimal getRhl5() {
        return rhl5;
    }

    public void setRhl5(BigDecimal rhl5) {
        this.rhl5 = rhl5;
    }

    public BigDecimal getRhl6() {
        return rhl6;
    }

    public void setRhl6(BigDecimal rhl6) {
        this.rhl6 = rhl6;
    }

    public BigDecimal getRhl7() {
        return rhl7;
    }

    public void setRhl7(BigDecimal rhl7) {
        this.rhl7 = rhl7;
    }

    public BigDecimal getRhl8() {
        return rhl8;
    }

    public void setRhl8(BigDecimal rhl8) {
        this.rhl8 = rhl8;
    }

    public BigDecimal getRhl9() {
        return rhl9;
    }

    public void setRhl9(BigDecimal rhl9) {
        this.rhl9 = rhl9;
    }

    public BigDecimal getRhl10() {
        return rhl10;
    }

    public void setRhl10(BigDecimal rhl10) {
        this.rhl10 = rhl10;
    }

    public BigDecimal getRhl11() {
        return rhl11;
    }

    public void setRhl11(BigDecimal rhl11) {
        this.rhl11 = rhl11;
    }

    public BigDecimal getRhl12() {
        return rhl12;
    }

    public void setRhl12(BigDecimal rhl12) {
        this.rhl12 = rhl12;
    }

    public BigDecimal getRhl13() {
        return rhl13;
    }

    public void setRhl13(BigDecimal rhl13) {
        this.rhl13 = rhl13;
    }

    public BigDecimal getRhl14() {
        return rhl14;
    }

    public void setRhl14(BigDecimal rhl14) {
        this.rhl14 = rhl14;
    }

    public BigDecimal getRhl15() {
        return rhl15;
    }

    public void setRhl15(BigDecimal rhl15) {
        this.rhl15 = rhl15;
    }

    public BigDecimal getRhl16() {
        return rhl16;
    }

    public void setRhl16(BigDecimal rhl16) {
        this.rhl16 = rhl16;
    }

    public BigDecimal getRhl17() {
        return rhl17;
    }

    public void setRhl17(BigDecimal rhl17) {
        this.rhl17 = rhl17;
    }

    public BigDecimal getRhl18() {
        return rhl18;
    }

    public void setRhl18(BigDecimal rhl18) {
        this.rhl18 = rhl18;
    }

    public BigDecimal getRhl19() {
        return rhl19;
    }

    public void setRhl19(BigDecimal rhl19) {
        this.rhl19 = rhl19;
    }

    public BigDecimal getRhl20() {
        return rhl20;
    }

    public void setRhl20(BigDecimal rhl20) {
        this.rhl20 = rhl20;
    }

    public BigDecimal getRhl21() {
        return rhl21;
    }

    public void setRhl21(BigDecimal rhl21) {
        this.rhl21 = rhl21;
    }

    public BigDecimal getRhl22() {
        return rhl22;
    }

    public void setRhl22(BigDecimal rhl22) {
        this.rhl22 = rhl22;
    }

    public BigDecimal getRhl23() {
        return rhl23;
    }

    public void setRhl23(BigDecimal rhl23) {
        this.rhl23 = rhl23;
    }

    public BigDecimal getRhl24() {
        return rhl24;
    }

    public void setRhl24(BigDecimal rhl24) {
        this.rhl24 = rhl24;
    }

    public BigDecimal getRhl25() {
        return rhl25;
    }

    public void setRhl25(BigDecimal rhl25) {
        this.rhl25 = rhl25;
    }

    public BigDecimal getRhl26() {
        return rhl26;
    }

    public void setRhl26(BigDecimal rhl26) {
        this.rhl26 = rhl26;
    }

    public BigDecimal getRhl27() {
        return rhl27;
    }

    public void setRhl27(BigDecimal rhl27) {
        this.rhl27 = rhl27;
    }

    public BigDecimal getRhl28() {
        return rhl28;
    }

    public void setRhl28(BigDecimal rhl28) {
        this.rhl28 = rhl28;
    }

    public BigDecimal getRhl29() {
        return rhl29;
    }

    public void setRhl29(BigDecimal rhl29) {
        this.rhl29 = rhl29;
    }

    public BigDecimal getRhl30() {
        return rhl30;
    }

    public void setRhl30(BigDecimal rhl30) {
        this.rhl30 = rhl30;
    }

    public BigDecimal getRhl31() {
        return rhl31;
    }

    public void setRhl31(BigDecimal rhl31) {
        this.rhl31 = rhl31;
    }

    /**
     * yf and workday are plain strings, so any period or date format in them passes through
     * unparsed and unchecked.
     */
    @BeanFieldAnnotation(dynamicFiled = "yf")
    private String yf;
    @BeanFieldAnnotation(dynamicFiled = "workday")
    private String workday;
    @BeanFieldAnnotation(dynamicFiled = "yhl")
    private BigDecimal yhl;
    /**
     * From here on each field rhlN is paired with the key yhlN, not rhlN. For example, rhl1 maps
     * to yhl1 and rhl31 maps to yhl31. The unnumbered yhl above is a separate field with its own
     * key. When adding or moving one of these fields, keep the number in the field name and the
     * number in the key in step, or values land in the wrong field.
     */
    @BeanFieldAnnotation(dynamicFiled = "yhl1")
    private BigDecimal rhl1;
    @BeanFieldAnnotation(dynamicFiled = "yhl2")
    private BigDecimal rhl2;
    @BeanFieldAnnotation(dynamicFiled = "yhl3")
    private BigDecimal rhl3;
    @BeanFieldAnnotation(dynamicFiled = "yhl4")
    private BigDecimal rhl4;
    @BeanFieldAnnotation(dynamicFiled = "yhl5")
    private BigDecimal rhl5;
    @BeanFieldAnnotation(dynamicFiled = "yhl6")
    private BigDecimal rhl6;
    @BeanFieldAnnotation(dynamicFiled = "yhl7")
    private BigDecimal rhl7;
    @BeanFieldAnnotation(dynamicFiled = "yhl8")
    private BigDecimal rhl8;
    @BeanFieldAnnotation(dynamicFiled = "yhl9")
    private BigDecimal rhl9;
    @BeanFieldAnnotation(dynamicFiled = "yhl10")
    private BigDecimal rhl10;
    @BeanFieldAnnotation(dynamicFiled = "yhl11")
    private BigDecimal rhl11;
    @BeanFieldAnnotation(dynamicFiled = "yhl12")
    private BigDecimal rhl12;
    @BeanFieldAnnotation(dynamicFiled = "yhl13")
    private BigDecimal rhl13;
    @BeanFieldAnnotation(dynamicFiled = "yhl14")
    private BigDecimal rhl14;
    @BeanFieldAnnotation(dynamicFiled = "yhl15")
    private BigDecimal rhl15;
    @BeanFieldAnnotation(dynamicFiled = "yhl16")
    private BigDecimal rhl16;
    @BeanFieldAnnotation(dynamicFiled = "yhl17")
    private BigDecimal rhl17;
    @BeanFieldAnnotation(dynamicFiled = "yhl18")
    private BigDecimal rhl18;
    @BeanFieldAnnotation(dynamicFiled = "yhl19")
    private BigDecimal rhl19;
    @BeanFieldAnnotation(dynamicFiled = "yhl20")
    private BigDecimal rhl20;
    @BeanFieldAnnotation(dynamicFiled = "yhl21")
    private BigDecimal rhl21;
    @BeanFieldAnnotation(dynamicFiled = "yhl22")
    private BigDecimal rhl22;
    @BeanFieldAnnotation(dynamicFiled = "yhl23")
    private BigDecimal rhl23;
    @BeanFieldAnnotation(dynamicFiled = "yhl24")
    private BigDecimal rhl24;
    @BeanFieldAnnotation(dynamicFiled = "yhl25")
    private BigDecimal rhl25;
    @BeanFieldAnnotation(dynamicFiled = "yhl26")
    private BigDecimal rhl26;
    @BeanFieldAnnotation(dynamicFiled = "yhl27")
    private BigDecimal rhl27;
    @BeanFieldAnnotation(dynamicFiled = "yhl28")
    private BigDecimal rhl28;
    @BeanFieldAnnotation(dynamicFiled = "yhl29")
    private BigDecimal rhl29;
    @BeanFieldAnnotation(dynamicFiled = "yhl30")
    private BigDecimal rhl30;
    /**
     * The numbered series ends at 31, and nothing in this class indexes into it. A caller that
     * wants entry N must choose the matching getter itself, and there is no accessor beyond
     * getRhl31.
     */
    @BeanFieldAnnotation(dynamicFiled = "yhl31")
    private BigDecimal rhl31;

    /**
     * errorCode and errorMsg are the only fields without a BeanFieldAnnotation. Mapping driven by
     * that annotation passes over them, so they change only through these accessors.
     */
    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * The initializer runs at construction, so errorCode holds the code of ErrorType.SUCCESS until
     * setErrorCode replaces it. errorMsg has no initializer and stays null on success. Passing
     * null to setErrorCode is accepted and drops the success default.
     */
    private String errorCode = ErrorType.SUCCESS.getCode();
    private String errorMsg;


}
