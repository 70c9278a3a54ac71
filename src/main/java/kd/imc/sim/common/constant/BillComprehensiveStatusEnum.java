/*
 * Lists internal comprehensive bill status codes as two-digit strings and groups some of them into
 * one immutable set. As interface fields, they are all implicitly public static final.
 */
package kd.imc.sim.common.constant;

import com.google.common.collect.ImmutableSet;

/**
 * 开票综合状态（内部）
 */
public interface BillComprehensiveStatusEnum {
    /**
     * 待开票
     */
    String STATUS_00 = "00";
    /**
     * 已开票
     */
    String STATUS_21 = "21";
    String STATUS_22 = "22";
    String STATUS_23 = "23";
    /**
     * 作废
     */
    String STATUS_24 = "24";

    String STATUS_31 = "31";

    /**
     * 待勾选
     */
    String STATUS_32 = "32";

    /**
     * 基础信息
     */
    String STATUS_12 = "12";
    /**
     * 审核通过
     */
    String STATUS_11 = "11";
    /**
     * 提交开票
     */
    String STATUS_01 = "01";
    /**
     * 开票失败
     */
    String STATUS_02 = "02";
    /**
     * 开票中
     */
    String STATUS_09 = "09";
    String STATUS_08 = "08";

    /**
     * 待收票(免税)
     */
    String STATUS_33 = "33";
    /**
     * 待收票
     */
    String STATUS_34 = "34";
    /**
     * 待冲差异
     */
    String STATUS_35 = "35";
    /**
     * 已收票
     */
    String STATUS_36 = "36";
    /**
     * 已收票(历史)
     */
    String STATUS_37 = "37";
    /**
     * 收票待勾选
     */
    String STATUS_38 = "38";
    /**
     * 待勾选
     */
    String STATUS_39 = "39";
    /**
     * 待退票
     */
    String STATUS_40 = "40";
    /**
     * 待红冲
     */
    String STATUS_41 = "41";
    /**
     * 蓝字、正数
     */
    String STATUS_42 = "42";

    /**
     * Holds nine codes: 01, 32, 33, 34, 36, 39, 40, 41 and 42. contains compares exact strings, so
     * "01" is a member but "1" is not, and any attempt to add or remove an element throws
     * UnsupportedOperationException.
     */
    ImmutableSet<String> SECOND_NEGATIVE_PAGE_STATUS = ImmutableSet.of(STATUS_01, STATUS_32, STATUS_33, STATUS_34, STATUS_36, STATUS_39, STATUS_40, STATUS_41, STATUS_42);
}
