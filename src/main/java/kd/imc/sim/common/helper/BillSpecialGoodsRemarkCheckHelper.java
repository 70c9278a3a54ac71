/*
 * Validation stubs for special-goods remarks on bills, invoices and red-info lists; every method
 * ignores its arguments and returns null, so no error DTO is ever produced.
 */
package kd.imc.sim.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.sim.common.dto.ErrorMsgDTO;
import kd.sdk.annotation.SdkDeprecated;

/**
 * @deprecated 已废弃，所有校验方法均直接返回 null
 */
@Deprecated
@SdkDeprecated
public class BillSpecialGoodsRemarkCheckHelper {

    /**
     * @deprecated 已废弃，直接返回 null
     */
    @SdkDeprecated
    public static ErrorMsgDTO checkBillSpecialGoodCodeRemark(String billNo, int seq, String goodCode, String remark, String from) {
        return null;
    }

    /**
     * Like the other checks here, the DynamicObject, goods code and sequence are never read, and
     * null is returned unconditionally.
     */
    public static ErrorMsgDTO checkInvoiceSpecialGoodCodeRemark(DynamicObject dynamicObject, String goodCode, int seq, String from) {
        return null;
    }

    public static ErrorMsgDTO checkRedInfoListSpecialGoodCodeRemark(DynamicObject dynamicObject, String goodCode, int seq, String from) {
        return null;
    }

    public static ErrorMsgDTO checkSpecialGoodCodeRemark(int seq, String goodCode, String remark) {
        return null;
    }

    public static ErrorMsgDTO checkTranspotationRemark(int seq, String goodCode, String remark) {
        return null;
    }

    public static ErrorMsgDTO checkConstrutionRemark(int seq, String goodCode, String remark) {
        return null;
    }

    public static ErrorMsgDTO checkSaleRentRemark(int seq, String goodCode, String remark) {
        return null;
    }

    public static ErrorMsgDTO checkInsuranceRemark(int seq, String goodCode, String remark) {
        return null;
    }

    public static ErrorMsgDTO checkPrepaidCardRemark(int seq, String goodCode, String remark) {
        return null;
    }
}
