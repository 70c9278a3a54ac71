/*
 * Sorts invoice type codes into groups: fully digital, tax-control special or normal, paper,
 * electronic, vehicle and used car. It also handles invoice remarks, line items, paper form counts
 * and volume-invoice PDF status. Every type check goes through the private helper in, which
 * compares a code against each InvoiceType's type code; the list getters go through codes. The
 * remark methods use GBKUtils for byte-based truncation, and the PDF methods read configuration
 * through ImcConfigUtil before saving.
 */
package kd.imc.bdm.common.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.constant.InvoiceFormsEnum;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.constant.IssueType;
import kd.imc.bdm.common.enums.CacheKeyEnum;
import kd.imc.bdm.common.helper.SystemParameterHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 发票种类判断（按 InvoiceType 的发票种类编码）与发票备注、明细处理
 */
public class InvoiceUtils {

    /** 税控发票备注最大 GBK 字节数 */
    private static final int TAX_CONTROL_REMARK_LEN = 230;

    /** 红冲原因：销售折让（01 开票有误，02 销货退回，03 服务中止，04 销售折让） */
    private static final String RED_REASON_DISCOUNT = "04";

    /**
     * Shared type groups, so that the is-check and the code list for the same group always agree.
     */
    private static final InvoiceType[] ALL_E = {InvoiceType.ALL_E_SPECIAL, InvoiceType.ALL_E_NORMAL};
    private static final InvoiceType[] SPECIAL = {InvoiceType.PAPER_SPECIAL_INVOICE, InvoiceType.ELECTRICAL_SPECIAL_INVOICE};
    private static final InvoiceType[] ALL_E_VEHICLE = {InvoiceType.ALL_E_VEHICLE_NORMAL_ELE, InvoiceType.ALL_E_VEHICLE_NORMAL};
    private static final InvoiceType[] USED_CAR = {InvoiceType.ALL_E_PAPER_USED_CAR_ELE, InvoiceType.ALL_E_PAPER_USED_CAR};

    /**
     * 数电票（专票、普票）
     */
    public static boolean isAllEInvoice(String invoiceType) {
        return in(invoiceType, ALL_E);
    }

    public static List<String> getAllEInvoiceType() {
        return codes(ALL_E);
    }

    public static boolean isAllESpecialInvoice(String invoiceType) {
        return in(invoiceType, InvoiceType.ALL_E_SPECIAL);
    }

    /**
     * 税控专票（纸质、电子）
     */
    public static boolean isSpecialInvoice(String invoiceType) {
        return in(invoiceType, SPECIAL);
    }

    public static List<String> getSpecialInvoiceType() {
        return codes(SPECIAL);
    }

    /**
     * 税控普票（纸质、卷式、电子）
     */
    public static boolean isNormalInvoice(String invoiceType) {
        return in(invoiceType, InvoiceType.PAPER_NOMAL_INVOICE, InvoiceType.PAPER_VOLUME_INVOICE, InvoiceType.ELECTRICAL_NORMAL_INVOICE);
    }

    /**
     * 税控纸质发票（专票、普票、卷票）
     */
    public static boolean isPaperInvoice(String invoiceType) {
        return in(invoiceType, InvoiceType.PAPER_SPECIAL_INVOICE, InvoiceType.PAPER_NOMAL_INVOICE, InvoiceType.PAPER_VOLUME_INVOICE);
    }

    /**
     * 电子发票（税控电子发票及数电票）
     */
    public static boolean isEtcInvoice(String invoiceType) {
        // Covers the two tax-control electronic types plus both fully digital types.
        return in(invoiceType, InvoiceType.ELECTRICAL_NORMAL_INVOICE, InvoiceType.ELECTRICAL_SPECIAL_INVOICE) || isAllEInvoice(invoiceType);
    }

    /**
     * 机动车发票（税控纸质及数电）
     */
    public static boolean isVehicleInvoice(String invoiceType) {
        // True for the paper vehicle type or for either fully digital vehicle type.
        return in(invoiceType, InvoiceType.PAPER_VEHICLE_INVOICE) || isAllEVehicleInv(invoiceType);
    }

    /**
     * 数电机动车发票（电子、纸质）
     */
    public static boolean isAllEVehicleInv(String invoiceType) {
        return in(invoiceType, ALL_E_VEHICLE);
    }

    /**
     * 数电二手车发票（电子、纸质）
     */
    public static boolean isUsedCarInvoice(String invoiceType) {
        return in(invoiceType, USED_CAR);
    }

    public static boolean isAllEPaperVehicleInvoice(String invoiceType) {
        return in(invoiceType, InvoiceType.ALL_E_VEHICLE_NORMAL);
    }

    public static boolean isAllEPapperUsedCarInvoice(String invoiceType) {
        return in(invoiceType, InvoiceType.ALL_E_PAPER_USED_CAR);
    }

    public static boolean isAllEVehicleOrAllEUsedCar(String invoiceType) {
        return isAllEVehicleInv(invoiceType) || isUsedCarInvoice(invoiceType);
    }

    /**
     * 已知发票种类才执行开票规则校验
     */
    public static boolean isExecuteInvoiceRule(String invoiceType) {
        // Any code defined in InvoiceType passes; codes not in the enum skip the rule checks.
        return in(invoiceType, InvoiceType.values());
    }

    /**
     * 负数税控专票（需红字信息表）
     */
    public static boolean isRedInfo(BigDecimal totalAmount, String invoiceType) {
        // A null or zero amount is not negative, so only a negative total on a paper or electronic
        // special invoice needs the red-letter information form. For example, -100 on a normal
        // invoice returns false.
        return totalAmount != null && totalAmount.signum() < 0 && isSpecialInvoice(invoiceType);
    }

    /**
     * 数电红票（按红字确认单开具）
     */
    public static boolean isRedConfirmInvoice(String issueType, String invoiceType) {
        // Requires both the red issue type and a fully digital invoice type.
        return IssueType.RED_INVOICE.getTypeCode().equals(issueType) && isAllEInvoice(invoiceType);
    }

    public static boolean isRedReasonDiscount(String redReason) {
        return RED_REASON_DISCOUNT.equals(redReason);
    }

    /**
     * 纸质发票联次：10 位代码第 9 位为联数，12 位代码末两位 04 为二联
     */
    public static InvoiceFormsEnum getInvoiceFormsType(String invoiceCode) {
        // For example, the 10-digit code 1100123320 has '2' at index 8 and gives TWOFORMS.
        if (invoiceCode != null && invoiceCode.length() == 10) {
            char forms = invoiceCode.charAt(8);
            if (forms == '2') {
                return InvoiceFormsEnum.TWOFORMS;
            }
            if (forms == '3') {
                return InvoiceFormsEnum.THREEFORMS;
            }
        } else if (invoiceCode != null && invoiceCode.length() == 12 && invoiceCode.endsWith("04")) {
            return InvoiceFormsEnum.TWOFORMS;
        }
        // Null codes, other lengths, 10-digit codes without 2 or 3 at index 8, and 12-digit codes
        // not ending in 04 all end here.
        return InvoiceFormsEnum.UNKNOWN;
    }

    public static QFilter getInvoiceFilter(String invoiceCode, String invoiceNo) {
        return InvoiceQueryUtil.getInvoiceByCodeAndNo(invoiceCode, invoiceNo);
    }

    /**
     * 证件类型（及港澳证件号码首位）对应的国籍（地区）bdm_nation_code，无法判断时为 null
     */
    public static DynamicObject getNation(String cardType, String cardNo) {
        // Maps the card type to a nation code; only the three card types checked last also look at
        // the first characters of cardNo.
        String nationCode = null;
        if ("201".equals(cardType) || "227".equals(cardType)) {
            nationCode = "156";
        } else if ("213".equals(cardType) || "220".equals(cardType) || "238".equals(cardType)) {
            nationCode = "158";
        } else if ("219".equals(cardType) || "235".equals(cardType)) {
            nationCode = "344";
        } else if ("221".equals(cardType) || "236".equals(cardType)) {
            nationCode = "446";
        } else if (("209".equals(cardType) || "210".equals(cardType) || "237".equals(cardType)) && cardNo != null) {
            // 香港 H/81 开头，澳门 M/82 开头
            if (cardNo.startsWith("H") || cardNo.startsWith("81")) {
                nationCode = "344";
            } else if (cardNo.startsWith("M") || cardNo.startsWith("82")) {
                nationCode = "446";
            }
        }
        // An unlisted card type, a null cardNo for the prefix-checked types, or a prefix other
        // than H, M, 81 or 82 leaves the code null and skips the query.
        if (nationCode == null) {
            return null;
        }
        // Loads only the number and name fields of the matching bdm_nation_code row.
        return BusinessDataServiceHelper.loadSingle("bdm_nation_code", "number,name", new QFilter("number", "=", nationCode).toArray());
    }

    /**
     * 组织是否设置超长备注自动截取（系统参数 iscutremark）
     */
    public static boolean isCutRemark(long orgId) {
        return SystemParameterHelper.getBdmParameterBoolean(orgId, "iscutremark");
    }

    /**
     * 按字符数截取备注
     */
    public static String cutRemarkChar(String remark, int len) {
        // Counts UTF-16 characters, not GBK bytes. For example, len 3 turns "abcdef" into "abc";
        // null remarks and remarks within the limit come back unchanged.
        return remark == null || remark.length() <= len ? remark : remark.substring(0, len);
    }

    /**
     * 税控发票备注截到 230 个 GBK 字节
     */
    public static void cutTaxControlRemark(DynamicObject invoice) {
        String remark = invoice.getString("remark");
        // A null remark has length 0 and is left untouched; the field is written only when the
        // remark is too long.
        if (GBKUtils.getGBKLength(remark) > TAX_CONTROL_REMARK_LEN) {
            invoice.set("remark", GBKUtils.cutGBKString(remark, TAX_CONTROL_REMARK_LEN));
        }
    }

    /**
     * 去掉发票中的非法明细：无名称且无金额的空行；有其他明细时的“详见销货清单”汇总行
     */
    public static void filterOneInvoiceIllegalItems(DynamicObject invoice) {
        DynamicObjectCollection items = invoice.getDynamicObjectCollection("items");
        // First drops rows that have a blank goods name and an amount that
        // BigDecimalUtil.compareZero judges to be zero.
        items.removeIf(item -> StringUtils.isBlank(item.getString("goodsname")) && BigDecimalUtil.compareZero(item.getBigDecimal("amount")));
        // The summary line is removed only when more than one line remains, so a lone summary line
        // is kept.
        if (items.size() > 1) {
            items.removeIf(item -> item.getString("goodsname").contains("详见销货清单"));
        }
    }

    /**
     * 卷票且配置了卷票生成 pdf
     */
    public static boolean isVolumeInvCreatePdf(DynamicObject invoice) {
        // The configuration value must be exactly "1"; when nothing is stored, the default from
        // CacheKeyEnum decides.
        return InvoiceType.PAPER_VOLUME_INVOICE.getTypeCode().equals(invoice.getString("invoicetype"))
                && "1".equals(ImcConfigUtil.getValue(CacheKeyEnum.VOLUME_INVOICE_CREATE_PDF));
    }

    /**
     * 卷票生成 pdf 时，把版式文件状态置为待生成（ofdstatus 0）并保存，返回是否需重新生成
     */
    public static boolean reCreateVolumeInvoicePdf(DynamicObject invoice) {
        if (!isVolumeInvCreatePdf(invoice)) {
            return false;
        }
        // Setting the status before update makes the saved row carry ofdstatus 0, which marks the
        // file as waiting to be generated. Non-volume invoices are neither changed nor saved.
        invoice.set("ofdstatus", "0");
        SaveServiceHelper.update(invoice);
        return true;
    }

    /**
     * Returns true at the first type whose code equals invoiceType, and false when no type matches
     * or the list is empty.
     */
    private static boolean in(String invoiceType, InvoiceType... types) {
        for (InvoiceType type : types) {
            if (type.getTypeCode().equals(invoiceType)) {
                return true;
            }
        }
        return false;
    }

    private static List<String> codes(InvoiceType... types) {
        // Keeps the order of the given types; for example, ALL_E lists the special code before the
        // normal code.
        List<String> codes = new ArrayList<>(types.length);
        for (InvoiceType type : types) {
            codes.add(type.getTypeCode());
        }
        return codes;
    }
}
