/*
 * Validates invoice data before issue or red-letter processing. Each rule throws MsgException, or
 * KDBizException in a few places, with a localized message, so only the first broken rule is
 * reported. baseInvoiceCheck covers header rules: bill number format, device and CA, purchase-type
 * parties, buyer and seller fields, contacts, remark and signer lengths, and amount sign versus
 * issue type. checkInvoice covers item rules and total reconciliation, and checkParams runs both,
 * in that order, on a BaseInvoice built by invoiceDynamicObject2Invoice. checkParams,
 * checkBaseParams and checkRedInfo turn a MsgException into a returned message, empty when valid.
 * checkEleSpecialType, checkEleDeduction and checkExtraItems are separate entry points, and
 * baseInvoiceCheck may rewrite the invoice's issue type through checkIssueType.
 */
package kd.imc.sim.common.service;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableSet;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.constant.CheckPhoneEnum;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.constant.IssueType;
import kd.imc.bdm.common.constant.OpenApiCallbackInterfaceCodeEnum;
import kd.imc.bdm.common.constant.TaxRate;
import kd.imc.bdm.common.constant.table.GoodsInfoConstant;
import kd.imc.bdm.common.constant.table.RedInfoConstant;
import kd.imc.bdm.common.dto.BillDeductionItemVo;
import kd.imc.bdm.common.helper.AllEleAuthHelper;
import kd.imc.bdm.common.helper.BotpHelper;
import kd.imc.bdm.common.helper.EnterpriseHelper;
import kd.imc.bdm.common.helper.InvoiceValidHelper;
import kd.imc.bdm.common.helper.cache.MsgAuthSettingCacheHelper;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.model.BaseInvoice;
import kd.imc.bdm.common.model.BaseInvoiceItem;
import kd.imc.bdm.common.util.BeanUtil;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.CallbackHelperUtil;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.EquipmentUtil;
import kd.imc.bdm.common.util.GBKUtils;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.bdm.common.util.RegexUtil;
import kd.imc.bdm.common.util.TaxUtils;
import kd.imc.bdm.file.util.Handle;
import kd.imc.sim.common.constant.BillConstant;
import kd.imc.sim.common.constant.InvoiceConstant;
import kd.imc.sim.common.helper.CACheckHelper;
import kd.imc.sim.common.helper.FiArFinArBillHelper;
import kd.imc.sim.common.model.invoice.InvoiceSpecialType;
import kd.imc.sim.common.model.invoice.TaxedTypeEnum;
import kd.imc.sim.common.utils.InvoiceQFilterUtil;
import kd.imc.sim.common.utils.MathUtils;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.lang3.StringUtils;

/**
 * 发票实体校验
 */
public class InvoiceCheckService {
    /**
     * Resolved once when the class is initialized, whereas the same-named method below loads the
     * text again on every call. Format arguments are the field label, then the limit; the text
     * states that one Chinese character counts as two.
     */
    public static final String GBK_LEN_ERR_MSG_TEMPLATE = GBK_LEN_ERR_MSG_TEMPLATE();

    public static String GBK_LEN_ERR_MSG_TEMPLATE() {
        return ResManager.loadKDString("%1$s长度不能超过%2$s（一个汉字2个字符长度）", "InvoiceCheckService_0", "imc-sim-common");
    }

    /**
     * Plain-character counterpart of the GBK template, taking the field label and the maximum
     * character count; it is used where lengths are measured with String.length().
     */
    public static final String LEN_ERR_MSG_TEMPLATE = LEN_ERR_MSG_TEMPLATE();

    public static String LEN_ERR_MSG_TEMPLATE() {
        return ResManager.loadKDString("%1$s长度不能超过%2$s个字符", "InvoiceCheckService_1", "imc-sim-common");
    }

    /**
     * Takes the bill number, then the detail message. checkEleSpecialType and checkEleDeduction
     * wrap their errors in it so the failing bill is named.
     */
    public static String BILL_ERROR_TEMPLATE() {
        return ResManager.loadKDString("单据编号[%1$s]，%2$s", "InvoiceCheckService_2", "imc-sim-common");
    }

    /**
     * Takes, in order, the bill number, the row number and the detail message, for row-level
     * errors.
     */
    public static String BILL_ITEM_ERROR_TEMPLATE() {
        return ResManager.loadKDString("单据编号[%1$s]第[%2$s]行，%3$s", "InvoiceCheckService_3", "imc-sim-common");
    }

    /**
     * Fixed set of area unit names written in several notations. ImmutableSet rejects any later
     * modification, so callers can share it freely.
     */
    public static final Set<String> areaUnitSet = new ImmutableSet.Builder<String>().add("平方米", "亩", "㎡", "平方千米", "公顷", "h㎡", "k㎡").build();

    /**
     * 检查是否为空
     */
    public static void checkNull(String fieldValue, String msg) {
        // Uses isEmpty, not isBlank, so null and "" fail but a value of only spaces passes.
        if (StringUtils.isEmpty(fieldValue)) {
            throw new MsgException(msg);
        }
    }
    /**
     * Measures with GBK length, where a Chinese character counts as two, and builds the error text
     * itself from the label and the limit. checkGbkLen, by contrast, takes a ready message and
     * skips empty values.
     */
    public static void checklength(String fieldValue,String msg,int len) {
        if (GBKUtils.getGBKLength(fieldValue) > len) {
            throw new MsgException(String.format(ResManager.loadKDString("%1$s的长度限制为%2$s字符", "InvoiceCheckService_4", "imc-sim-common"), msg,len));
        }
    }

    /**
     * Only null is rejected; a zero amount passes.
     */
    public static void checkAmountNull(BigDecimal fieldValue, String msg) {
        if (fieldValue == null) {
            throw new MsgException(msg);
        }
    }

    public static void checkStrLength(String fieldValue, String msg, int len) {
        // Null or empty counts as length 0 and so always passes. Otherwise plain characters are
        // counted, so "12345" with len 4 fails while four Chinese characters with len 4 pass.
        int stringLen = StringUtils.isEmpty(fieldValue) ? 0 : fieldValue.length();
        if (stringLen > len) {
            throw new MsgException(String.format(ResManager.loadKDString("%1$s的长度限制为%2$s字符", "InvoiceCheckService_100", "imc-sim-common"), msg, len));
        }
    }

    /**
     * Empty values are skipped. Otherwise the GBK length is used, so 51 Chinese characters (102)
     * fail a limit of 100.
     */
    private static void checkGbkLen(String fieldValue, Integer maxLen, String msg) {
        if (StringUtils.isNotEmpty(fieldValue) && GBKUtils.getGBKLength(fieldValue) > maxLen) {
            throw new MsgException(msg);
        }
    }

    /**
     * Counts Java characters, each Chinese character counting once, so this is the check used for
     * all-electric fields; empty values are skipped.
     */
    public static void checkLen(String fieldValue, Integer maxLen, String msg) {
        if (StringUtils.isNotEmpty(fieldValue)) {
            if (fieldValue.length() > maxLen) {
                throw new MsgException(msg);
            }
        }
    }

    @SdkDeprecated
    public static void checkComparedDate(String fieldValue, String msg) {
        // Expects two yyyy-MM values separated by a single whitespace character, e.g. "2020-07
        // 2020-08". An input with no whitespace has no second element.
        String[] array = fieldValue.split("\\s");
        String first = array[0];
        String second = array[1];
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM");
            Date fd = df.parse(first);
            Date sd = df.parse(second);
            // Equal or ascending months pass by falling through the empty branch; "2020-08
            // 2020-07" has the first month later and throws.
            if (fd.compareTo(sd) <= 0) {
            } else {
                throw new MsgException(msg);
            }
        } catch (ParseException e) {
            // An unparseable part reports the same caller message as an out-of-order pair, so
            // callers cannot tell the two apart.
            throw new MsgException(msg);
        }
    }

    /**
     * 校验格式2020-08 2020-08
     */
    @SdkDeprecated
    public static void checkFormat(String fieldValue, String msg) {
        // Null or empty is rejected before splitting, so split is never called on null.
        if (StringUtils.isEmpty(fieldValue)) {
            throw new MsgException(msg);
        }
        String[] array = fieldValue.split("\\s");
        // Exactly two tokens are required. "2020-08  2020-09" with two spaces splits into three
        // tokens, the middle one empty, and is rejected.
        if (array == null || array.length != 2) {
            throw new MsgException(msg);
        }
        String first = array[0];
        String second = array[1];
        if (StringUtils.isEmpty(first) || StringUtils.isEmpty(second)) {
            throw new MsgException(msg);
        }
        // Both months must pass the same shape test; no ordering between them is checked here,
        // unlike checkComparedDate.
        boolean checkFirst = isValidDateFormat(first);
        boolean checkSecond = isValidDateFormat(second);
        if (checkFirst && checkSecond) {
        } else {
            throw new MsgException(msg);
        }
    }

    @SdkDeprecated
    public static boolean isValidDateFormat(String str) {
        // Only a string of exactly seven characters, such as "2020-08", can pass.
        if (str == null || str.length() != 7) {
            return false;
        } else {
            try {
                // The first four characters must parse as a non-zero integer year; "0000-05" is
                // rejected.
                int y = Integer.parseInt(str.substring(0, 4));
                if (y == 0) {
                    return false;
                }
                // Characters five and six form the month, so "2020-08" gives 8 and passes, while
                // "2020-13" and "2020-00" fail. Non-numeric text falls into the catch and returns
                // false.
                int m = Integer.parseInt(str.substring(5, 7));
                if (m < 1 || m > 12) {
                    return false;
                }
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
    }

    /**
     * 校验邮箱
     */
    public static void checkBuyerEmail(String buyerEmail) {
        // An absent email is allowed; the contact requirement itself is enforced elsewhere in
        // baseInvoiceCheck.
        if (StringUtils.isEmpty(buyerEmail)) {
            return;
        }
        // The 300 limit applies to the whole ";"-joined string in GBK length, before it is split
        // into addresses.
        checkGbkLen(buyerEmail, 300, String.format(GBK_LEN_ERR_MSG_TEMPLATE, "购买方邮箱", 300));
        String[] arr = buyerEmail.split(";");
        if (arr.length > 10) {
            throw new MsgException(ResManager.loadKDString("购买方邮箱不能超过10个", "InvoiceCheckService_5", "imc-sim-common"));
        }
        for (String s : arr) {
            if (!RegexUtil.isEmail(s)) {
                throw new MsgException(ResManager.loadKDString("购买方邮箱格式不正确", "InvoiceCheckService_6", "imc-sim-common"));
            }
        }

    }

    /**
     * 校验手机
     */
    public static void checkMobile(String mobile) {
        // Delegates the whole multi-number rule to InvoiceValidHelper, which decides separators,
        // format and empty handling.
        InvoiceValidHelper.checkMultiMobile(mobile);
    }

    private static void checkTaxNo(String taxNo, String msg) {
        // msg is only the field label; it is wrapped into a "format incorrect" message. The
        // boolean passed to isNsrsbh is fixed as true for every caller here.
        if (!RegexUtil.isNsrsbh(taxNo, true)) {
            throw new MsgException(String.format(ResManager.loadKDString("%s格式不正确", "InvoiceCheckService_7", "imc-sim-common"), msg));
        }
    }

    private static void checkBillNoUnique(String billno) {
        // Despite the name, this only checks format: 1 to 50 characters of digits, letters,
        // underscore or hyphen. "AB-01_x" passes and "AB 01" fails; an empty bill number is not
        // checked.
        String parttn = "[0-9a-zA-Z_-]{1,50}";
        if (StringUtils.isNotEmpty(billno) && !Pattern.matches(parttn, billno)) {
            throw new MsgException(ResManager.loadKDString("单据编号格式不正确(请输入长度为不超过50位的数字或字母)", "InvoiceCheckService_8", "imc-sim-common"));
        }
    }

    /**
     * 其他校验
     */
    public static void checkInvoice(BaseInvoice do_vatinvoice) {
        String taxtype = do_vatinvoice.getTaxedtype();
        String invoiceType = do_vatinvoice.getInvoicetype();
        // The key is a fixed prefix plus the device number. Any non-empty cached value means a
        // blank-invalidation job is running on that device, and issuing is refused until the entry
        // is gone.
        String value = CacheHelper.get(
                String.format("imc_invalid_dev_cache%s", do_vatinvoice.getJqbh()));
        if (!StringUtils.isEmpty(value)) {
            throw new MsgException(ResManager.loadKDString("当前设备正在进行空白作废操作，请稍候开票", "InvoiceCheckService_9", "imc-sim-common"));
        }

        // Looked up once by seller tax number and reused in the item loop for the tobacco
        // goods-code rules.
        boolean isTobaccoEnterprise = TaxUtils.isTobaccoEnterprise(do_vatinvoice.getSalertaxno());

        // 代开不校验卷烟
        if (StringUtils.isBlank(do_vatinvoice.getApplicant())
                || (StringUtils.isNotBlank(do_vatinvoice.getApplicant()) && RedInfoConstant.ApplicantEnum.SALER.getCode().equals(do_vatinvoice.getApplicant()))) {
            // 卷烟类明细需要校验是否烟草企业开票
            if (!isTobaccoEnterprise && !InvoiceUtils.isAllEInvoice(do_vatinvoice.getInvoicetype()) && "11".equals(do_vatinvoice.getSpecialtype())) {
                // Reached only when the applicant is blank or the seller code, isAllEInvoice is
                // false for the invoice type, special type is "11", and the seller tax number is
                // not a tobacco enterprise.
                throw new MsgException(ResManager.loadKDString("销售方不是卷烟企业，不能开具卷烟类明细发票", "InvoiceCheckService_10", "imc-sim-common"));
            }
            // 加油类明细需要校验是否油企开票
            if (!TaxUtils.isOilEnterpriseByTaxNo(do_vatinvoice.getSalertaxno()) && !InvoiceUtils.isAllEInvoice(do_vatinvoice.getInvoicetype()) && "08".equals(do_vatinvoice.getSpecialtype())) {
                // Same gating as the tobacco rule, but for special type "08", checked against the
                // oil-enterprise lookup on the seller tax number.
                throw new MsgException(ResManager.loadKDString("销售方不是成品油企业，不能开具成品油类明细发票", "InvoiceCheckService_11", "imc-sim-common"));
            }

        }
        // Special type "11" applies whoever the applicant is: at most 8 item rows, and the
        // deduction taxed type is not allowed.
        if ("11".equals(do_vatinvoice.getSpecialtype())) {
            if (do_vatinvoice.getInvoiceItemList().size() > 8) {
                throw new MsgException(ResManager.loadKDString("卷烟类明细发票不允许开具清单发票,明细不能超过8条",
                        "InvoiceCheckService_12", "imc-sim-common"));
            }
            if (TaxedTypeEnum.deduction.getValue().equals(do_vatinvoice.getTaxedtype())) {
                throw new MsgException(ResManager.loadKDString("卷烟类明细发票不允许开具差额征税发票", "InvoiceCheckService_13", "imc-sim-common"));
            }

        }
        // Special type "08" likewise allows at most 8 rows and accepts only the normal taxed type,
        // so every other taxed type is rejected.
        if ("08".equals(do_vatinvoice.getSpecialtype())) {
            if (do_vatinvoice.getInvoiceItemList().size() > 8) {
                throw new MsgException(ResManager.loadKDString("成品油类明细发票不允许开具清单发票,明细不能超过8条",
                        "InvoiceCheckService_14", "imc-sim-common"));
            }
            if (!TaxedTypeEnum.normal.getValue().equals(do_vatinvoice.getTaxedtype())) {
                throw new MsgException(ResManager.loadKDString("成品油类明细发票只允许开具普通征税发票", "InvoiceCheckService_15", "imc-sim-common"));
            }
        }
        if ("02".equals(do_vatinvoice.getSpecialtype())) {
            // Special type "02" is restricted to three normal-invoice type codes: paper,
            // all-electric and electronic; any other invoice type fails.
            ImmutableSet<String> immutableSet = ImmutableSet.of(InvoiceType.PAPER_NOMAL_INVOICE.getTypeCode(), InvoiceType.ALL_E_NORMAL.getTypeCode(), InvoiceType.ELECTRICAL_NORMAL_INVOICE.getTypeCode());
            if (!immutableSet.contains(do_vatinvoice.getInvoicetype())) {
                throw new MsgException(ResManager.loadKDString("收购类发票，发票类型需为普票", "InvoiceCheckService_16", "imc-sim-common"));
            }
        }

        // Runs before any item check, so a red-limit failure is reported ahead of row errors; it
        // acts only when the issue type is "1".
        checkRedLimit(do_vatinvoice);

        // 校验-减征1.5%,所有明细税率都为1.5%
        if (TaxedTypeEnum.all_e_reduced_tax.getValue().equals(do_vatinvoice.getTaxedtype())) {
            // compareTo is used so that 0.015 and 0.0150 count as equal; any other rate on any row
            // fails the reduced-tax rule.
            for (final BaseInvoiceItem do_vatinvoiceitem : do_vatinvoice.getInvoiceItemList()) {
                if (new BigDecimal("0.015").compareTo(do_vatinvoiceitem.getTaxrate()) != 0) {
                    throw new MsgException("征税方式为减按征税时，税率必须是1.5%");
                }
            }
        }

        // 校验-简易征收, 扣除金额为空
        if (TaxedTypeEnum.subtract.getValue().equals(do_vatinvoice.getTaxedtype()) && do_vatinvoice.getDeduction().compareTo(BigDecimal.ZERO) != 0) {
            // The subtract taxed type must carry a zero deduction; for example, a deduction of
            // 10.00 under that taxed type is refused.
            throw new MsgException(ResManager.loadKDString("享有按5%简易征收减按1.5%计征，不能有扣除额", "InvoiceCheckService_17", "imc-sim-common"));
        }

        //差额征收校验
        if ("0".equals(do_vatinvoice.getIssuetype()) && TaxedTypeEnum.deduction.getValue().equals(taxtype)
                && (do_vatinvoice.getDeduction() == null || do_vatinvoice.getDeduction().compareTo(BigDecimal.ZERO) == 0)) {
            // For a blue invoice (issue type "0") with the deduction taxed type, a null or zero
            // header deduction is rejected.
            throw new MsgException(ResManager.loadKDString("差额征税扣除金额不能为空", "InvoiceCheckService_18", "imc-sim-common"));
        }

        // filledRowCount counts rows other than rowtype "1", and filledRowCount_ counts rowtype
        // "1" rows. Both feed the one-goods-row, one-discount-row limit for the deduction taxed
        // type after the loop.
        int filledRowCount = 0;
        int filledRowCount_ = 0;
        List<BaseInvoiceItem> invoiceItems = do_vatinvoice.getInvoiceItemList();
        // A null list is rejected here. An empty list passes; the loop then does nothing and the
        // total comparisons below decide the result.
        if (invoiceItems == null) {
            throw new MsgException(ResManager.loadKDString("发票明细不存在", "InvoiceCheckService_19", "imc-sim-common"));
        }

        // 分录
        int taxRateOf15 = 0;
        // Stays empty when there is no device number or no equipment record. Only the value "2"
        // changes behaviour, in the tax recomputation below.
        String type = "";
        if (StringUtils.isNotBlank(do_vatinvoice.getJqbh())) {
            DynamicObject dynamicObject = EquipmentUtil.getEquipmentDynamicObjectByDevNo(do_vatinvoice.getJqbh(), do_vatinvoice.getSalertaxno());
            if (null != dynamicObject) {
                type = dynamicObject.getString("equipmenttype");
            }
        }
        // Running sums of per-row values rounded to two places, compared with the header totals
        // after the loop.
        BigDecimal sumHsje = BigDecimal.ZERO;
        BigDecimal sumSe = BigDecimal.ZERO;
        BigDecimal sumHj = BigDecimal.ZERO;
        // Selects plain character limits for all-electric invoices and GBK limits for all others
        // in the row length checks.
        boolean isAllEInvoice = InvoiceUtils.isAllEInvoice(do_vatinvoice.getInvoicetype());
        for (int i = 0; i < invoiceItems.size(); i++) {
            int rowno = i + 1;
            BaseInvoiceItem do_vatinvoiceitem = invoiceItems.get(i);
            BigDecimal hsje = do_vatinvoiceitem.getAmount();

            BigDecimal taxRate = do_vatinvoiceitem.getTaxrate();

            // Row numbers in messages are one-based: the first item is reported as row 1.
            checkNull(do_vatinvoiceitem.getGoodsname(), String.format(ResManager.loadKDString("发票明细第%s行,商品名称不能为空", "InvoiceCheckService_20", "imc-sim-common"), rowno));
            if (isAllEInvoice) {
                // All-electric limits in plain characters: specification 40, unit 22, goods name
                // 117.
                checkLen(do_vatinvoiceitem.getSpecification(), 40, String.format(ResManager.loadKDString("发票明细第%1$s行,%2$s", "InvoiceCheckService_114", "imc-sim-common"),
                        rowno, String.format(LEN_ERR_MSG_TEMPLATE(), "规格型号", 40)));
                checkLen(do_vatinvoiceitem.getUnit(), 22, String.format(ResManager.loadKDString("发票明细第%1$s行,%2$s", "InvoiceCheckService_114", "imc-sim-common"),
                        rowno, String.format(LEN_ERR_MSG_TEMPLATE(), "单位", 22)));
                checkLen(do_vatinvoiceitem.getGoodsname(), 117, String.format(ResManager.loadKDString("发票明细第%1$s行,%2$s", "InvoiceCheckService_114", "imc-sim-common"),
                        rowno, String.format(GBK_LEN_ERR_MSG_TEMPLATE(), "商品名称", 117)));
            } else {
                // Non-all-electric limits in GBK length: specification 40, unit 22, goods name 92,
                // so a 50-character Chinese name (100) fails.
                checkGbkLen(do_vatinvoiceitem.getSpecification(), 40, String.format(ResManager.loadKDString("发票明细第%1$s行,%2$s", "InvoiceCheckService_114", "imc-sim-common"),
                        rowno, String.format(GBK_LEN_ERR_MSG_TEMPLATE(), "规格型号", 40)));
                checkGbkLen(do_vatinvoiceitem.getUnit(), 22, String.format(ResManager.loadKDString("发票明细第%1$s行,%2$s", "InvoiceCheckService_114", "imc-sim-common"),
                        rowno, String.format(GBK_LEN_ERR_MSG_TEMPLATE(), "单位", 22)));
                checkGbkLen(do_vatinvoiceitem.getGoodsname(), 92, String.format(ResManager.loadKDString("发票明细第%1$s行,%2$s", "InvoiceCheckService_114", "imc-sim-common"),
                        rowno, String.format(GBK_LEN_ERR_MSG_TEMPLATE(), "商品名称", 92)));
            }

            // Null or zero amounts are rejected here, which keeps hsje non-null for the sign test
            // and the tax recomputation below.
            if (MathUtils.isNullOrZero(hsje)) {
                throw new MsgException(String.format(ResManager.loadKDString("发票明细第%s行,金额不能为0", "InvoiceCheckService_21", "imc-sim-common"), rowno));
            }
            String property = do_vatinvoiceitem.getRowtype();
            // Rowtype "1" is the discount row per the messages. It may not be the first row and
            // its amount must be zero or negative, e.g. -5.00; a positive amount fails.
            if ("1".equals(property)) {
                if (i == 0) {
                    throw new MsgException(String.format(ResManager.loadKDString("发票明细第%s行,第一行必须为商品行", "InvoiceCheckService_22", "imc-sim-common"), rowno));
                }
                if (hsje.compareTo(BigDecimal.ZERO) > 0) {
                    throw new MsgException(String.format(ResManager.loadKDString("发票明细第%s行,折扣金额不允许大于0", "InvoiceCheckService_23", "imc-sim-common"), rowno));
                }
                filledRowCount_ += 1;
            } else {
                // 成品油规范
                if ("08".equals(do_vatinvoice.getSpecialtype()) || "E01".equals(do_vatinvoice.getSpecialtype())) {
                    // For special types "08" and "E01", the unit must be one of
                    // GoodsInfoConstant.getOilUnit(), and the quantity must be present and
                    // non-zero.
                    String xmdw = do_vatinvoiceitem.getUnit();
                    BigDecimal xmsl = do_vatinvoiceitem.getNum();
                    if (StringUtils.isEmpty(xmdw) || !Arrays.asList(GoodsInfoConstant.getOilUnit()).contains(xmdw)) {
                        throw new MsgException(ResManager.loadKDString("请按要求填写\"单位\"。成品油只能使用“吨”或“升”为单位！", "InvoiceCheckService_24", "imc-sim-common"));
                    }
                    if (null == xmsl || 0 == BigDecimal.valueOf(0).compareTo(xmsl)) {
                        throw new MsgException(ResManager.loadKDString("请按要求填写\"数量\"。成品油明细的\"数量\"不能为空或者\"0\"", "InvoiceCheckService_25", "imc-sim-common"));
                    }
                }

                // Every non-"1" row counts as a goods row for the deduction limit after the loop.
                filledRowCount += 1;
            }
            // Null or zero unit prices are allowed; only a strictly negative price fails.
            if (!MathUtils.isNullOrZero(do_vatinvoiceitem.getUnitprice()) && do_vatinvoiceitem.getUnitprice().compareTo(BigDecimal.ZERO) < 0) {
                throw new MsgException(String.format(ResManager.loadKDString("发票明细第%s行,单价不能为负数", "InvoiceCheckService_26", "imc-sim-common"), rowno));
            }

            // 校验-票面为收购类,明细不为免税
            if ("02".equals(do_vatinvoice.getSpecialtype())
                    && !ResManager.loadKDString("免税", "InvoiceCheckService_27", "imc-sim-common").equals(do_vatinvoiceitem.getZzstsgl())) {
                // The exemption text is compared with a localized resource string, so the item's
                // zzstsgl must equal the same translation exactly for each row of a "02" invoice.
                throw new MsgException(String.format(ResManager.loadKDString("收购类发票，发票明细第%s行,明细须为免税", "InvoiceCheckService_28", "imc-sim-common"), rowno));
            }
            // 0税率不允许开具专票类发票
            if (taxRate != null && InvoiceUtils.isSpecialInvoice(invoiceType) && BigDecimal.ZERO.compareTo(taxRate) == 0) {
                // Applies only when isSpecialInvoice is true for the invoice type; a null rate
                // skips this and the other rate rules.
                throw new MsgException(String.format(ResManager.loadKDString("发票明细第%s行,0税率不允许开专票", "InvoiceCheckService_29", "imc-sim-common"), rowno));
            }
            // 0.015税率不能开差额征税发票
            if (taxRate != null && "0".equals(do_vatinvoice.getIssuetype())
                    && InvoiceConstant.TAX_015.compareTo(taxRate) == 0 && TaxedTypeEnum.deduction.getValue().equals(taxtype)) {
                // MessageFormat groups digits, so a row number of 1000 would appear as "1,000" in
                // this message.
                throw new MsgException(MessageFormat.format(ResManager.loadKDString("发票明细第{0}行,差额征税税率不能为1.5%", "InvoiceCheckService_30", "imc-sim-common"), rowno));
            }

            // 商品分类编码必填
            if ((StringUtils.isEmpty(do_vatinvoiceitem.getGoodscode()) &&
                    !BillConstant.TIP_ITEM_DETAIL.equals(do_vatinvoiceitem.getGoodsname()))) {
                // 判断发票标识是否为蓝票，蓝票才校验
                BigDecimal totalamount = do_vatinvoice.getTotalamount();
                // A missing goods code is tolerated on rows whose name equals
                // BillConstant.TIP_ITEM_DETAIL, or when isRedInfo reports the invoice total as
                // red; otherwise it fails.
                if (!InvoiceUtils.isRedInfo(totalamount, do_vatinvoice.getInvoicetype())) {
                    throw new MsgException(String.format(ResManager.loadKDString("发票明细第%s行,未选择商品分类编码", "InvoiceCheckService_31", "imc-sim-common"), rowno));
                }
            } else {
                // With a goods code present on a non-all-electric invoice of special type "11" or
                // "E18", the code must start with "1030402".
                if (!InvoiceUtils.isAllEInvoice(invoiceType) && ("11".equals(do_vatinvoice.getSpecialtype()) || "E18".equals(do_vatinvoice.getSpecialtype()))
                        && !do_vatinvoiceitem.getGoodscode().startsWith("1030402")) {
                    throw new MsgException(String.format(ResManager.loadKDString("发票明细第%s行,卷烟发票不能选择非卷烟税收分类编码", "InvoiceCheckService_32", "imc-sim-common"), rowno));
                } else {
                    // Conversely, on non-all-electric invoices a seller that is not a tobacco
                    // enterprise may not use a code beginning with "1030402".
                    if (!InvoiceUtils.isAllEInvoice(do_vatinvoice.getInvoicetype()) && !isTobaccoEnterprise && do_vatinvoiceitem.getGoodscode().startsWith("1030402")) {
                        throw new MsgException(String.format(ResManager.loadKDString("发票明细第%s行,非卷烟企业不能选择卷烟税收分类编码", "InvoiceCheckService_33", "imc-sim-common"), rowno));
                    }
                }
            }
            if (taxRate != null && ("11".equals(do_vatinvoice.getSpecialtype()) || "E18".equals(do_vatinvoice.getSpecialtype())) &&
                    TaxRate.ONE_POINT_FIVE_PERCENT.getNumValue().compareTo(taxRate) == 0) {
                // Special types "11" and "E18" reject the 1.5% rate taken from TaxRate; both
                // comparisons use compareTo, so the scale does not matter.
                throw new MsgException(MessageFormat.format(ResManager.loadKDString("发票明细第{0}行,卷烟发票不能开1.5%税率的发票", "InvoiceCheckService_34", "imc-sim-common"), rowno));
            }

            // Passes the zero-based index; checkVehicleItem adds one when it builds its message.
            checkVehicleItem(do_vatinvoice, do_vatinvoiceitem, i);
            if (taxRate != null && InvoiceConstant.TAX_015.compareTo(taxRate) == 0) {
                // Counted so that the rule "all rows 1.5% or none" can be checked after the loop.
                taxRateOf15++;
            }
            if (taxRate != null && taxRate.compareTo(BigDecimal.ZERO) != 0 &&
                    do_vatinvoiceitem.getTax().compareTo(BigDecimal.ZERO) == 0) {
                // Discount rows ("1") do not subtract the header deduction; goods rows do.
                boolean isDzk = "1".equals(do_vatinvoiceitem.getRowtype());
                // Worked example: amount 100.00 and deduction 20.00 at rate 0.06 give 80.00 × 0.06
                // = 4.80, rounded half-up to two places.
                BigDecimal tax = hsje.subtract(isDzk ? BigDecimal.ZERO : do_vatinvoice.getDeduction()).multiply(taxRate).setScale(2, BigDecimal.ROUND_HALF_UP);
                // Raised only when the row carries a non-zero rate, its own tax is zero, the
                // recomputed tax is non-zero, and the device's equipment type is "2".
                if (tax.compareTo(BigDecimal.ZERO) != 0 && "2".equals(type)) {
                    throw new MsgException(String.format(ResManager.loadKDString("发票明细第%s行,不含税金额乘以税率不等于0，请调整数据后开票", "InvoiceCheckService_35", "imc-sim-common"), rowno));
                }
            }

            // Each row is rounded before it is summed, e.g. 33.333 and 66.667 add up to 33.33 +
            // 66.67 = 100.00. Tax and tax amount are read without null checks, so every row must
            // carry them.
            sumHsje = sumHsje.add(do_vatinvoiceitem.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP));
            sumSe = sumSe.add(do_vatinvoiceitem.getTax().setScale(2, BigDecimal.ROUND_HALF_UP));
            sumHj = sumHj.add(do_vatinvoiceitem.getTaxAmount().setScale(2, BigDecimal.ROUND_HALF_UP));
        }

        // Skipped when the header amount is null or zero; otherwise the rounded row sum must equal
        // the header amount rounded to two places.
        if (!MathUtils.isNullOrZero(do_vatinvoice.getInvoiceamount()) && sumHsje.compareTo(do_vatinvoice.getInvoiceamount().setScale(2, BigDecimal.ROUND_HALF_UP)) != 0) {
            throw new MsgException(ResManager.loadKDString("明细不含税金额累计与发票不含税金额不一致", "InvoiceCheckService_36", "imc-sim-common"));
        }
        if (!MathUtils.isNullOrZero(do_vatinvoice.getTotaltax()) && sumSe.compareTo(do_vatinvoice.getTotaltax().setScale(2, BigDecimal.ROUND_HALF_UP)) != 0) {
            throw new MsgException(ResManager.loadKDString("明细税额累计与发票税额不一致", "InvoiceCheckService_37", "imc-sim-common"));
        }
        // Also skipped when the summed row totals are zero, unlike the amount and tax comparisons.
        if (!MathUtils.isNullOrZero(do_vatinvoice.getTotalamount()) && !MathUtils.isNullOrZero(sumHj) && sumHj.compareTo(do_vatinvoice.getTotalamount().setScale(2, BigDecimal.ROUND_HALF_UP)) != 0) {
            throw new MsgException(ResManager.loadKDString("明细价税合计累计与发票价税合计不一致", "InvoiceCheckService_38", "imc-sim-common"));
        }
        // 存在1.5%税率时，所有明细都须为1.5%
        if (taxRateOf15 > 0 && taxRateOf15 != invoiceItems.size()) {
            // With 3 rows, 2 of them at 1.5%, the count is 2 ≠ 3 and the invoice fails; 0 or 3
            // rows at 1.5% pass.
            throw new MsgException(ResManager.loadKDString("税率为减按1.5%的发票上不允许再有其他税率", "InvoiceCheckService_39", "imc-sim-common"));
        }

        //差额征收商品行只能为1行 1行折扣行
        if ("0".equals(do_vatinvoice.getIssuetype()) && TaxedTypeEnum.deduction.getValue().equals(taxtype)) {
            // Two goods rows, or two discount rows, fail; one of each is the maximum.
            if (filledRowCount > 1 || filledRowCount_ > 1) {
                throw new MsgException(ResManager.loadKDString("差额征税最多只能1行商品行、1行折扣行", "InvoiceCheckService_40", "imc-sim-common"));
            }
        }
        // Runs last, so item-level errors are reported before a zero total.
        if (MathUtils.isZero(do_vatinvoice.getTotalamount())) {
            throw new MsgException(ResManager.loadKDString("开票金额不能为0", "InvoiceCheckService_41", "imc-sim-common"));
        }
    }

    /**
     * 电子发票 --特殊业务类型单据校验
     */
    public static void checkEleSpecialType(BaseInvoice do_vatinvoice) {

        // Dispatches on the special type code to the matching InvoiceAllESpecialCheckService
        // check; codes with no branch get only the taxed-type rule at the end.
        String type = do_vatinvoice.getSpecialtype();

        // A fresh checker is created on every call; the methods called on it receive the whole
        // invoice.
        final InvoiceAllESpecialCheckService allESpecialCheckService = new InvoiceAllESpecialCheckService();
        List<BaseInvoiceItem> items = do_vatinvoice.getInvoiceItemList();
        if ("E03".equals(type)) {
            allESpecialCheckService.allEBuildCheck(do_vatinvoice);
            // Goods rows are rowtype "0" or "2", so discount rows ("1") do not count toward the
            // single-goods-row limit.
            long goodsItemSize = items.stream().filter(it -> "0".equals(it.getRowtype()) || "2".equals(it.getRowtype())).count();
            if (1 < goodsItemSize) {
                throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), do_vatinvoice.getBillno(),
                        String.format(ResManager.loadKDString("%s只允许有一行商品行", "InvoiceCheckService_42", "imc-sim-common"), InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode(type))));
            }
        } else if ("E06".equals(type)) {
            // A null or empty estate sale list counts as zero items.
            int propertySize = CollectionUtils.isEmpty(do_vatinvoice.getEstateSaleItems()) ? 0 : do_vatinvoice.getEstateSaleItems().size();
            int rowSize = 0;
            if (null != do_vatinvoice.getInvoiceItemList()) {
                for (BaseInvoiceItem it : do_vatinvoice.getInvoiceItemList()) {
                    if (!"1".equals(it.getRowtype())) {
                        // Rows that are not discount rows are counted, so 2 estate items need
                        // exactly 2 non-discount rows.
                        rowSize += 1;
                    }
                }
            }
            // The count equality is enforced only when estate items exist; with none, the branch
            // below applies the one-goods-row limit instead.
            if (propertySize != 0 && propertySize != rowSize) {
                throw new KDBizException(String.format(ResManager.loadKDString("%1$s票种：商品明细行数不等于%1$s明细行数", "InvoiceOriginalBillSavePlugin_67", "imc-sim-formplugin"), InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode("E06")));
            }
            //不动产明细为空，走老版本的不动产校验
            if (CollectionUtils.isEmpty(do_vatinvoice.getEstateSaleItems())) {
                // With no estate list, the single-record estate check runs, followed by the same
                // one-goods-row limit used for E03.
                allESpecialCheckService.allEEstateCheck(do_vatinvoice);
                long goodsItemSize = items.stream().filter(it -> "0".equals(it.getRowtype()) || "2".equals(it.getRowtype())).count();
                if (1 < goodsItemSize) {
                    throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), do_vatinvoice.getBillno(),
                            String.format(ResManager.loadKDString("%s只允许有一行商品行", "InvoiceCheckService_42", "imc-sim-common"), InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode(type))));
                }
            } else {
                // With an estate list, its rows are checked by the list validator; E05 uses the
                // same validator unconditionally.
                allESpecialCheckService.allEEstateListCheck(do_vatinvoice);
            }
        } else if ("E05".equals(type)) {
            allESpecialCheckService.allEEstateListCheck(do_vatinvoice);
        } else if ("E04".equals(type)) {
            allESpecialCheckService.allEFreightCheck(do_vatinvoice);
        } else if ("E01".equals(type)) {
            allESpecialCheckService.allEOilCheck(do_vatinvoice);
        } else if ("E18".equals(type)) {
            allESpecialCheckService.allETobaccoCheck(do_vatinvoice);
        } else if ("12".equals(type)) {
        } else if ("E09".equals(type)) {
            allESpecialCheckService.allETravlerCheck(do_vatinvoice);
        } else if ("E14".equals(type)) {
            allESpecialCheckService.allEVehicleCheck(do_vatinvoice);
        } else if ("E07".equals(type)) {
            allESpecialCheckService.allEVesselVehicheCheck(do_vatinvoice);
        }

        // 特殊票种只有数电不动产经营租赁服务支持减按征税
        if ("3".equals(do_vatinvoice.getTaxedtype())
                && StringUtils.isNotEmpty(do_vatinvoice.getSpecialtype()) && !"00".equals(do_vatinvoice.getSpecialtype())
                && !InvoiceSpecialType.InvoiceSpecialTypeEnum.ESTATE_LEASE.getCode().equals(do_vatinvoice.getSpecialtype())) {
            // Applies after any per-type check: taxed type "3" is refused for every non-blank
            // special type other than "00" and the estate lease code.
            throw new MsgException(ResManager.loadKDString("特殊票种只有数电不动产经营租赁服务支持减按征税", "InvoiceCheckService_102", "imc-sim-common"));
        }
    }

    /**
     * May rewrite the issue type: a negative amount forces the red code even when the caller sent
     * blue. The change stays on the caller's object.
     */
    private static void checkIssueType(BaseInvoice do_vatinvoice) {
        BigDecimal invoiceamount = do_vatinvoice.getInvoiceamount();
        BigDecimal totaltax = do_vatinvoice.getTotaltax();
        // Worked example: amount -100 with issue type "0" becomes red, then passes the red branch
        // if the tax is also zero or negative.
        if (invoiceamount.compareTo(BigDecimal.ZERO) < 0) {
            do_vatinvoice.setIssuetype(IssueType.RED_INVOICE.getTypeCode());
        }
        // Blue invoices need amount and tax both non-negative; red invoices need both
        // non-positive. Other issue types are not checked.
        if (IssueType.BLUE_INVOICE.getTypeCode().equals(do_vatinvoice.getIssuetype())) {
            if (invoiceamount.compareTo(BigDecimal.ZERO) < 0) {
                throw new MsgException(ResManager.loadKDString("蓝票合计金额不能小于0", "InvoiceCheckService_43", "imc-sim-common"));
            }
            if (totaltax.compareTo(BigDecimal.ZERO) < 0) {
                throw new MsgException(ResManager.loadKDString("蓝票合计税额不能小于0", "InvoiceCheckService_44", "imc-sim-common"));
            }
        } else if (IssueType.RED_INVOICE.getTypeCode().equals(do_vatinvoice.getIssuetype())) {
            if (invoiceamount.compareTo(BigDecimal.ZERO) > 0) {
                throw new MsgException(ResManager.loadKDString("红票合计金额不能大于0", "InvoiceCheckService_45", "imc-sim-common"));
            }
            if (totaltax.compareTo(BigDecimal.ZERO) > 0) {
                throw new MsgException(ResManager.loadKDString("红票合计税额不能大于0", "InvoiceCheckService_46", "imc-sim-common"));
            }
        }
    }

    /**
     * 红冲前置校验
     */
    public static void checkRedLimit(BaseInvoice do_vatinvoice) {
        // 校验该发票红冲限额
        String issuetype = do_vatinvoice.getIssuetype();
        // Only issue type "1" is limited. Without both the original code and number there is
        // nothing to look up, and the check passes silently.
        if ("1".equals(issuetype)) {
            if (StringUtils.isBlank(do_vatinvoice.getOriginalinvoicecode()) ||
                    StringUtils.isBlank(do_vatinvoice.getOriginalinvoiceno())) {
                return;
            }
            QFilter qfilter = new QFilter("invoicecode", "=", do_vatinvoice.getOriginalinvoicecode());
            qfilter.and(new QFilter("invoiceno", "=", do_vatinvoice.getOriginalinvoiceno()));
            String redField = String.join(",", "remainredamount", "canredtaxamount", "totaltax", "systemsource", "buyertype", "invoicecode", "invoiceno", "invoiceamount");
            // Loads only the fields used below from the original invoice, matched by code and
            // number. When no invoice is found, no limit applies.
            DynamicObject vatInvoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", redField, qfilter.toArray());
            if (vatInvoice != null) {
                String buyertype = vatInvoice.getString("buyertype");
                // Buyer types "9" and "10" are exempt from the limit, as the inline comment notes.
                if ("9".equals(buyertype) || "10".equals(buyertype)) {
                    // 代开发票不校验红字限额
                    return;
                }
                // Any non-blank text from FiArFinArBillHelper is itself the error and is thrown
                // unchanged.
                String errmsg = FiArFinArBillHelper.isCanRedOrCancelNew(vatInvoice, do_vatinvoice.getOrderno());
                if (StringUtils.isNotBlank(errmsg)) {
                    throw new MsgException(errmsg);
                }
                //应收下推的单据不允许部分红冲
                if (BotpHelper.isFromAr(vatInvoice.getString("systemsource"))
                        && !BotpHelper.isExistBillByInvoiceOrderNo(do_vatinvoice)
                        && do_vatinvoice.getInvoiceamount().abs().compareTo(vatInvoice.getBigDecimal("invoiceamount")) < 0) {
                    // For originals whose system source is AR, when isExistBillByInvoiceOrderNo
                    // finds no bill for this invoice, the red amount's absolute value must equal
                    // the original amount. Red -50 against an original of 100 is refused.
                    throw new MsgException(String.format(ResManager.loadKDString("发票代码：%1$s，发票号码：%2$s应收下推的单据不允许部分红冲。", "InvoiceCheckService_48", "imc-sim-common"),
                            do_vatinvoice.getOriginalinvoicecode(), do_vatinvoice.getOriginalinvoiceno()));
                }
                BigDecimal refredAmount = vatInvoice.getBigDecimal("remainredamount");
                // Worked example: remaining 40.00 against a red amount of -50.00 gives 40 < 50, so
                // it fails, and the message shows 40.00.
                if (refredAmount.compareTo(do_vatinvoice.getInvoiceamount().abs()) < 0) {
                    throw new MsgException(
                            String.format(ResManager.loadKDString("超过可红冲限额，剩余可红冲金额（不含税）为:%s", "InvoiceCheckService_98", "imc-sim-common"),
                                    refredAmount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()));
                }
                BigDecimal refredTaxAmount = vatInvoice.getBigDecimal("canredtaxamount");
                // Both sides are compared as absolute values, so the sign stored for
                // canredtaxamount does not matter.
                if (refredTaxAmount.abs().compareTo(do_vatinvoice.getTotaltax().abs()) < 0) {
                    throw new MsgException(
                            String.format(ResManager.loadKDString("超过可红冲限额，剩余可红冲税额为: %s", "InvoiceCheckService_99", "imc-sim-common"),
                                    refredTaxAmount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()));
                }
            }
        }
    }

    /**
     * Header-level checks shared by the red-info, base-parameter and full-parameter entry points.
     * checkShebei enables the device and CA checks, and isRedInfoAdd switches the tax number used
     * for lookups and relaxes address and bank rules.
     */
    public static void baseInvoiceCheck(BaseInvoice do_vatinvoice, boolean checkShebei, boolean isRedInfoAdd) {

        // Format check only; an empty bill number passes.
        checkBillNoUnique(do_vatinvoice.getBillno());

        String eqInfoTaxNo = do_vatinvoice.getSalertaxno();
        // When a red-info entry is added by an applicant other than the seller, device, CA,
        // enterprise and channel lookups below use the buyer tax number.
        if (isRedInfoAdd) {
            if (StringUtils.isNotEmpty(do_vatinvoice.getApplicant()) && !RedInfoConstant.ApplicantEnum.SALER.getCode().equals(do_vatinvoice.getApplicant())) {
                eqInfoTaxNo = do_vatinvoice.getBuyertaxno();
            }
        }

        boolean isElePapper = AllEleAuthHelper.isElePaper(do_vatinvoice.getIselepaper());
        // 校验设备编号
        if (checkShebei && !InvoiceUtils.isAllEInvoice(do_vatinvoice.getInvoicetype()) && !isElePapper) {
            // Device and CA checks run only when requested, for non-all-electric invoices that are
            // not electronic paper. The device number must be present before EquipmentUtil and
            // CACheckHelper are called.
            checkNull(do_vatinvoice.getJqbh(), ResManager.loadKDString("设备编号不能为空，请选择设备", "InvoiceCheckService_51", "imc-sim-common"));
            EquipmentUtil.checkEquipment(do_vatinvoice, eqInfoTaxNo);
            CACheckHelper.checkCaIsAvailable(do_vatinvoice, eqInfoTaxNo);
        }

        if ("02".equals(do_vatinvoice.getSpecialtype())) {
            if (!InvoiceUtils.isAllEInvoice(do_vatinvoice.getInvoicetype())) {
                // The purchase-enterprise qualification is checked only for non-all-electric
                // invoices, using the tax number chosen above.
                if (!TaxUtils.isPurchaseEnterpriseByTaxNo(eqInfoTaxNo)) {
                    throw new MsgException(ResManager.loadKDString("当前企业不是收购类企业，无法开具收购类发票。请前往'基础资料-企业管理'修改企业资质 ", "InvoiceCheckService_52", "imc-sim-common"));
                }
            }
            String issuetype = do_vatinvoice.getIssuetype();
            boolean isBlue = IssueType.BLUE_INVOICE.getTypeCode().equals(issuetype);
            // For all-electric or electronic-paper purchase invoices, the card type is required on
            // blue invoices only, while the buyer tax number is required for both blue and red.
            if ((InvoiceUtils.isAllEInvoice(do_vatinvoice.getInvoicetype()) || isElePapper) && StringUtils.isEmpty(do_vatinvoice.getCardType()) && isBlue) {
                throw new MsgException(ResManager.loadKDString("数电发票收购类，证件类型必填", "InvoiceCheckService_53", "imc-sim-common"));
            }
            if ((InvoiceUtils.isAllEInvoice(do_vatinvoice.getInvoicetype()) || isElePapper) && StringUtils.isEmpty(do_vatinvoice.getBuyertaxno())) {
                throw new MsgException(ResManager.loadKDString("数电发票收购类，销方证件号码(纳税人识别号)必填", "InvoiceCheckService_54", "imc-sim-common"));
            }

            // 数电农产品收购发票 国籍信息必填
            boolean isAllEle = InvoiceUtils.isAllEInvoice(do_vatinvoice.getInvoicetype()) || isElePapper;
            if (isAllEle && isBlue) {
                String nation = do_vatinvoice.getNation();
                if (StringUtils.isBlank(nation)) {
                    // The nation field holds a record id; it is parsed as a long and must match an
                    // existing bdm_nation_code record.
                    throw new MsgException(ResManager.loadKDString("数电票农产品收购发票，国籍（地区）必填", "InvoiceCheckService_118", "imc-sim-common"));
                }
                QFilter idQFilter = new QFilter("id", "=", Long.parseLong(nation));
                String filed = PropertieUtil.getAllPropertiesSplitByComma("bdm_nation_code", true);
                DynamicObject[] selected = BusinessDataServiceHelper.load("bdm_nation_code", filed, idQFilter.toArray());
                if (selected.length == 0) {
                    throw new MsgException(ResManager.loadKDString("数电票农产品收购发票，国籍（地区）必填", "InvoiceCheckService_118", "imc-sim-common"));
                }
                String cardNo = do_vatinvoice.getBuyertaxno();
                String cardType = do_vatinvoice.getCardType();
                // The card number and type are validated before the nation is derived from them,
                // so a malformed card fails first.
                InvoiceValidHelper.validateCardNoInfo(cardType, cardNo);
                DynamicObject checkNation = InvoiceUtils.getNation(cardType, cardNo);
                // 获取证件类型和证件号码所对应的国籍
                if (null != checkNation) {
                    // Fails only when a nation can be derived from the card and it differs from
                    // the chosen one; if none can be derived, the chosen nation is accepted.
                    if (!Objects.equals(selected[0].getPkValue(), checkNation.getPkValue())) {
                        throw new KDBizException(String.format(ResManager.loadKDString("国籍（地区）信息与证件信息不匹配，匹配到的国籍（地区）代码:%1$s", "InvoiceCheckService_119", "imc-sim-common"), checkNation.getString("number")));
                    }
                }
            }
        }
        // The reduced-tax subtype is required unless EnterpriseHelper.isLqptChannel is true for
        // the chosen tax number.
        if (TaxedTypeEnum.all_e_reduced_tax.getValue().equals(do_vatinvoice.getTaxedtype()) && !EnterpriseHelper.isLqptChannel(eqInfoTaxNo)) {
            // 减按征税类型不能为空
            if (StringUtils.isEmpty(do_vatinvoice.getReductionTaxType())) {
                throw new MsgException("征税方式为减按征税时，减按征税类型不能为空");
            }
        }

        // Buyer fields are checked before seller fields, so a buyer error is reported first when
        // both are wrong.
        buyerCheck(do_vatinvoice, isRedInfoAdd);
        saleCheck(do_vatinvoice, isRedInfoAdd);
        //电子发票蓝票校验购买方手机、邮箱
        if (InvoiceUtils.isEtcInvoice(do_vatinvoice.getInvoicetype()) && "0".equals(do_vatinvoice.getIssuetype())) {
            // The phone-check setting comes from the org-level cache; it can still be overridden
            // just below.
            String checkPhone = MsgAuthSettingCacheHelper
                    .getCacheCheckPhoneByOrgId(DynamicObjectUtil
                            .getDynamicObjectLongValue(do_vatinvoice.getOrgid()));
            //扫码开票场景下校验
            if (StringUtils.isNotBlank(do_vatinvoice.getWxid()) || "12".equals(do_vatinvoice.getBuyertype())) {
                // In the scan-to-invoice case, a setting row for the seller with extendflag set
                // turns the phone check off.
                DynamicObject qrKeyDO = BusinessDataServiceHelper.loadSingle("bdm_scaninvoice_setting", new QFilter("eqinfotaxno", "=", do_vatinvoice.getSalertaxno()).toArray());
                //读取新版动态二维码设置内容
                boolean isNewDySmkpSetting = null != qrKeyDO && qrKeyDO.getBoolean("extendflag");
                if (isNewDySmkpSetting) {
                    checkPhone = CheckPhoneEnum.CLOSE.getCode();
                }
            }
            // Only the DEFAULT setting requires a phone or an email and validates the phone. Any
            // other code skips both checks.
            if (CheckPhoneEnum.DEFAULT.getCode().equals(checkPhone)) {
                if (StringUtils.isEmpty(do_vatinvoice.getBuyerphone()) && StringUtils.isEmpty(do_vatinvoice.getBuyeremail())) {
                    throw new MsgException(ResManager.loadKDString("请填写购买方邮箱或手机号", "InvoiceCheckService_55", "imc-sim-common"));
                }
                checkMobile(do_vatinvoice.getBuyerphone());
            }
            // The email format is checked whenever this branch runs, even when the phone check is
            // off.
            checkBuyerEmailMethod(do_vatinvoice.getBuyeremail());
        }
        //非数电且非代开时开票人必填
        if (!InvoiceUtils.isAllEInvoice(do_vatinvoice.getInvoicetype())
                && StringUtils.isBlank(do_vatinvoice.getApplicant())) {
            // Blank applicant plus non-all-electric invoice type means a drawer is required.
            checkNull(do_vatinvoice.getDrawer(), ResManager.loadKDString("开票人不能为空", "InvoiceCheckService_56", "imc-sim-common"));
        }
        // An unparseable or missing org id leaves 0, which is passed to isCutRemark as is.
        long orgId = 0;
        try {
            orgId = Long.parseLong(do_vatinvoice.getOrgid());
        } catch (Exception e) {
            // 设置识别失败时，可能为空，根据情况按照不需要切割兼容。
        }
        boolean isCutRemark = InvoiceUtils.isCutRemark(orgId);
        if (InvoiceUtils.isAllEInvoice(do_vatinvoice.getInvoicetype())) {
            int EINVOICE_REMARK_LEN = 450;
            // String.valueOf turns a null remark into "null", so a null remark never exceeds the
            // limit.
            if (String.valueOf(do_vatinvoice.getRemark()).length() > EINVOICE_REMARK_LEN) {
                // With remark cutting enabled for the org, an over-long remark raises no length
                // error here; otherwise the 450-character limit is enforced.
                if (isCutRemark) {
                    InvoiceUtils.cutRemarkChar(do_vatinvoice.getRemark(), EINVOICE_REMARK_LEN);
                } else {
                    checkLen(do_vatinvoice.getRemark(), EINVOICE_REMARK_LEN, String.format(LEN_ERR_MSG_TEMPLATE, "备注", EINVOICE_REMARK_LEN));
                }
            }
            // All-electric payee and reviewer are limited to 16 plain characters.
            checkLen(do_vatinvoice.getPayee(), 16, String.format(LEN_ERR_MSG_TEMPLATE, "收款人", 16));
            checkLen(do_vatinvoice.getReviewer(), 16, String.format(LEN_ERR_MSG_TEMPLATE, "复核人", 16));
        } else {
            int NO_EINVOICE_REMARK_LEN = 230;
            // Non-all-electric remarks use GBK length with a limit of 230, so 116 Chinese
            // characters (232) exceed it.
            if (GBKUtils.getGBKLength(do_vatinvoice.getRemark()) > NO_EINVOICE_REMARK_LEN){
                if (isCutRemark) {
                    //切割备注
                    InvoiceUtils.cutRemarkChar(do_vatinvoice.getRemark(), NO_EINVOICE_REMARK_LEN);
                } else {
                    checkGbkLen(do_vatinvoice.getRemark(), NO_EINVOICE_REMARK_LEN, String.format(GBK_LEN_ERR_MSG_TEMPLATE, "备注", NO_EINVOICE_REMARK_LEN));
                }
            }
            // Non-all-electric payee and reviewer are limited to 16 in GBK length, i.e. 8 Chinese
            // characters.
            checkGbkLen(do_vatinvoice.getPayee(), 16, String.format(GBK_LEN_ERR_MSG_TEMPLATE, "收款人", 16));
            checkGbkLen(do_vatinvoice.getReviewer(), 16, String.format(GBK_LEN_ERR_MSG_TEMPLATE, "复核人", 16));
        }
        // Runs after the buyer, seller and contact checks, which therefore saw the original issue
        // type. The construction rule below sees any red code forced here.
        checkIssueType(do_vatinvoice);
        //建筑服务跨地(市)开票校验
        if (!EnterpriseHelper.isLqptChannel(do_vatinvoice.getSalertaxno()) && "E03".equals(do_vatinvoice.getSpecialtype())
                && IssueType.BLUE_INVOICE.getTypeCode().equals(do_vatinvoice.getIssuetype())) {
            // For blue E03 invoices outside the isLqptChannel channel, a cross-city flag of "1"
            // requires the cross-region verification number.
            if (Handle.isNotEmpty(do_vatinvoice.getCrosscitysign()) && "1".equals(do_vatinvoice.getCrosscitysign())
                    && Handle.isEmpty(do_vatinvoice.getCrossCityTaxVerifyNo())) {
                throw new MsgException(ResManager.loadKDString("电子税局建筑服务开票时跨地(市)标志为是则跨区域涉税事项报验管理编号必填", "InvoiceCheckService_103", "imc-sim-common"));
            }
        }
    }

    /**
     * 校验邮箱
     */
    private static void checkBuyerEmailMethod(String buyerEmail) {
        // Same rules as checkBuyerEmail: at most 300 in GBK length, at most 10 addresses split on
        // ";", each passing RegexUtil.isEmail.
        if (org.apache.commons.lang3.StringUtils.isEmpty(buyerEmail)) {
            return;
        }
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(buyerEmail) && GBKUtils.getGBKLength(buyerEmail) > 300) {
            final String GBK_LEN_ERR_MSG_TEMPLATE = ResManager.loadKDString("%1$s长度不能超过%2$s（一个汉字2个字符长度）", "InvoiceCheckService_0", "imc-sim-common");
            throw new MsgException(String.format(GBK_LEN_ERR_MSG_TEMPLATE, "购买方邮箱", 300));
        }
        String[] arr = buyerEmail.split(";");
        if (arr.length > 10) {
            throw new MsgException(ResManager.loadKDString("购买方邮箱不能超过10个", "InvoiceCheckService_5", "imc-sim-common"));
        }
        for (String s : arr) {
            if (!RegexUtil.isEmail(s)) {
                throw new MsgException(ResManager.loadKDString("购买方邮箱格式不正确", "InvoiceCheckService_6", "imc-sim-common"));
            }
        }
    }

    private static void saleCheck(BaseInvoice do_vatinvoice, boolean isRedInfoAdd) {
        // For special type "02" the label switches to buyer, so these seller-field messages name
        // the other party.
        String type = ResManager.loadKDString("销售方", "InvoiceCheckService_57", "imc-sim-common");
        if ("02".equals(do_vatinvoice.getSpecialtype())) {
            type = ResManager.loadKDString("购买方", "InvoiceCheckService_58", "imc-sim-common");
        }
        // Seller name and tax number are always required; the name's GBK limit of 100 applies only
        // to non-all-electric invoices.
        checkNull(do_vatinvoice.getSalername(), String.format(ResManager.loadKDString("%s名称不能为空", "InvoiceCheckService_59", "imc-sim-common"), type));
        // 数电不校验名称文本长度
        if (!InvoiceUtils.isAllEInvoice(do_vatinvoice.getInvoicetype())) {
            checkGbkLen(do_vatinvoice.getSalername(), 100, String.format(GBK_LEN_ERR_MSG_TEMPLATE(), String.format(ResManager.loadKDString("%s名称", "InvoiceCheckService_60", "imc-sim-common"), type), 100));
        }

        checkNull(do_vatinvoice.getSalertaxno(), String.format(ResManager.loadKDString("%s纳税人识别号不能为空", "InvoiceCheckService_61", "imc-sim-common"), type));

        //红字信息表新增及数电乐企渠道跳过销方地址、开户行非空校验
        if (!isRedInfoAdd && !(InvoiceUtils.isAllEInvoice(do_vatinvoice.getInvoicetype()) &&
                EnterpriseHelper.isLqptChannel(do_vatinvoice.getSalertaxno()))) {
            // Seller address and bank are required except when adding red info, or when the
            // invoice is all-electric and isLqptChannel is true for the seller tax number.
            checkNull(do_vatinvoice.getSaleraddr(),
                    String.format(ResManager.loadKDString("%s地址、电话不能为空", "InvoiceCheckService_62", "imc-sim-common"), type));
            checkNull(do_vatinvoice.getSalerbank(),
                    String.format(ResManager.loadKDString("%s名开户行及账号不能为空", "InvoiceCheckService_63", "imc-sim-common"), type));
        }

        if (InvoiceUtils.isAllEInvoice(do_vatinvoice.getInvoicetype())) {
            // All-electric limits are 120 and 150 plain characters; other invoices use GBK limits
            // of 100 for both fields.
            checkLen(do_vatinvoice.getSaleraddr(), 120, String.format(LEN_ERR_MSG_TEMPLATE, type + "地址、电话", 120));
            checkLen(do_vatinvoice.getSalerbank(), 150, String.format(LEN_ERR_MSG_TEMPLATE, type + "开户行及账号", 150));
        } else if (!InvoiceUtils.isAllEInvoice(do_vatinvoice.getInvoicetype())) {
            checkGbkLen(do_vatinvoice.getSaleraddr(), 100, String.format(GBK_LEN_ERR_MSG_TEMPLATE(), String.format(ResManager.loadKDString("%s地址、电话", "InvoiceCheckService_64", "imc-sim-common"), type), 100));
            checkGbkLen(do_vatinvoice.getSalerbank(), 100, String.format(GBK_LEN_ERR_MSG_TEMPLATE(), String.format(ResManager.loadKDString("%s名开户行及账号", "InvoiceCheckService_65", "imc-sim-common"), type), 100));
        }
    }

    private static void buyerCheck(BaseInvoice do_vatinvoice, boolean isRedInfoAdd) {
        // Mirror of saleCheck: the label becomes seller for special type "02".
        String type = ResManager.loadKDString("购买方", "InvoiceCheckService_58", "imc-sim-common");
        if ("02".equals(do_vatinvoice.getSpecialtype())) {
            type = ResManager.loadKDString("销售方", "InvoiceCheckService_57", "imc-sim-common");
        }

        checkNull(do_vatinvoice.getBuyername(), String.format(ResManager.loadKDString("%s名称不能为空", "InvoiceCheckService_59", "imc-sim-common"), type));
        if (!InvoiceUtils.isAllEInvoice(do_vatinvoice.getInvoicetype())) {
            // The GBK limit of 100 on the name applies only to non-all-electric invoices;
            // all-electric names are checked for presence only.
            checkGbkLen(do_vatinvoice.getBuyername(), 100, String.format(GBK_LEN_ERR_MSG_TEMPLATE(), "购买方名称", 100));
        }
        // The tax number format is checked only when a tax number is present, the amount is
        // positive and the special type is not "02". Red invoices and purchase invoices skip it.
        if (StringUtils.isNotEmpty(do_vatinvoice.getBuyertaxno())
                && do_vatinvoice.getInvoiceamount().compareTo(BigDecimal.ZERO) > 0 && !"02".equals(do_vatinvoice.getSpecialtype())) {
            checkTaxNo(do_vatinvoice.getBuyertaxno(), String.format(ResManager.loadKDString("%s纳税人识别号", "InvoiceCheckService_66", "imc-sim-common"), type));
        }

        // Special invoices need a buyer tax number, and, unless red info is being added, also the
        // address and bank.
        if (InvoiceUtils.isSpecialInvoice(do_vatinvoice.getInvoicetype())) {
            checkNull(do_vatinvoice.getBuyertaxno(), String.format(ResManager.loadKDString("%s纳税人识别号不能为空", "InvoiceCheckService_61", "imc-sim-common"), type));
            if (!isRedInfoAdd) {
                checkNull(do_vatinvoice.getBuyeraddr(), String.format(ResManager.loadKDString("%s地址、电话不能为空", "InvoiceCheckService_62", "imc-sim-common"), type));
                checkNull(do_vatinvoice.getBuyerbank(), String.format(ResManager.loadKDString("%s开户行及账号不能为空", "InvoiceCheckService_69", "imc-sim-common"), type));
            }
        }
        // All-electric special invoices need a buyer tax number, but not the address or bank.
        if (InvoiceUtils.isAllESpecialInvoice(do_vatinvoice.getInvoicetype())) {
            checkNull(do_vatinvoice.getBuyertaxno(), String.format(ResManager.loadKDString("%s纳税人识别号不能为空", "InvoiceCheckService_61", "imc-sim-common"), type));
        }

        if (InvoiceUtils.isAllEInvoice(do_vatinvoice.getInvoicetype())) {
            // Length limits for buyer address and bank match the seller's: 120 and 150 plain
            // characters for all-electric, 100 GBK otherwise.
            checkLen(do_vatinvoice.getBuyeraddr(), 120, String.format(LEN_ERR_MSG_TEMPLATE, type + "地址、电话", 120));
            checkLen(do_vatinvoice.getBuyerbank(), 150, String.format(LEN_ERR_MSG_TEMPLATE, type + "开户行及账号", 150));
        } else if (!InvoiceUtils.isAllEInvoice(do_vatinvoice.getInvoicetype())) {
            checkGbkLen(do_vatinvoice.getBuyeraddr(), 100, String.format(GBK_LEN_ERR_MSG_TEMPLATE, type + "地址、电话", 100));
            checkGbkLen(do_vatinvoice.getBuyerbank(), 100, String.format(GBK_LEN_ERR_MSG_TEMPLATE, type + "开户行及账号", 100));
        }
    }


    /**
     * Runs the header checks with device checking on and red-info mode on, and returns the message
     * or "". No callback is sent.
     */
    public static String checkRedInfo(DynamicObject billObj) {
        String message = "";
        try {
            BaseInvoice invoice = DynamicObjectUtil.dynamicObject2Bean(BaseInvoice.class, billObj);
            baseInvoiceCheck(invoice, true, true);
        } catch (MsgException e) {
            message = e.getErrorMsg();
        }
        return message;
    }

    /**
     * 基础参数校验
     */
    public static String checkBaseParams(DynamicObject billObj, boolean checkShebei) {
        // Header checks only, with no item checks. On a MsgException the message is returned and
        // also sent as an INVOICE_OPEN error callback.
        String message = "";
        try {
            BaseInvoice invoice = DynamicObjectUtil.dynamicObject2Bean(BaseInvoice.class, billObj);
            baseInvoiceCheck(invoice, checkShebei, false);
        } catch (MsgException e) {
            message = e.getErrorMsg();
            CallbackHelperUtil.sendErrorCallbackMessage(message, billObj, OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode());
        }
        return message;
    }

    public static String checkParams(DynamicObject billObj, boolean checkShebei) {
        // Defaults to sending an error callback on failure.
        return checkParams(billObj, checkShebei, true);
    }

    /**
     * Header checks first, then item checks, on a BaseInvoice that includes its items. The first
     * MsgException ends validation, and its message is returned (with an optional callback); ""
     * means every check passed.
     */
    public static String checkParams(DynamicObject billObj, boolean checkShebei, boolean toErrorCallback) {
        String message = "";
        try {
            BaseInvoice do_vatinvoice = invoiceDynamicObject2Invoice(billObj);
            baseInvoiceCheck(do_vatinvoice, checkShebei, false);
            checkInvoice(do_vatinvoice);
        } catch (MsgException e) {
            message = e.getErrorMsg();
            if (toErrorCallback) {
                CallbackHelperUtil.sendErrorCallbackMessage(message, billObj, OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode());
            }
        }
        return message;
    }

    /**
     * 发票单据转发票实体
     */
    public static BaseInvoice invoiceDynamicObject2Invoice(final DynamicObject invoiceDynamicObject) {
        // The header is mapped generically; org id and items then need the handling below.
        BaseInvoice invoice = DynamicObjectUtil.dynamicObject2Bean(BaseInvoice.class, invoiceDynamicObject);
        final String name = invoiceDynamicObject.getDataEntityType().getName();
        // The org reference sits in "orgid" on sim_vatinvoice but in "org" on sim_red_info and
        // sim_red_confirm_bill. Other entity types keep whatever org id the generic mapping set.
        if ("sim_vatinvoice".equals(name)) {
            invoice.setOrgid(String.valueOf(DynamicObjectUtil.getDynamicObjectLongValue(invoiceDynamicObject.get("orgid"))));
        } else if ("sim_red_info".equals(name)) {
            invoice.setOrgid(String.valueOf(DynamicObjectUtil.getDynamicObjectLongValue(invoiceDynamicObject.get("org"))));
        } else if ("sim_red_confirm_bill".equals(name)) {
            invoice.setOrgid(String.valueOf(DynamicObjectUtil.getDynamicObjectLongValue(invoiceDynamicObject.get("org"))));
        }
        final DynamicObjectCollection itemList = invoiceDynamicObject.getDynamicObjectCollection("items");
        // Items are replaced only when the "items" collection is non-empty; otherwise the list
        // from the generic mapping is kept.
        if (!itemList.isEmpty()) {
            final List<BaseInvoiceItem> invoiceItemList = new ArrayList<>(itemList.size());
            itemList.forEach(itemInfo -> {
                invoiceItemList.add(BeanUtil.dynamicObject2SimpleBean(itemInfo, BaseInvoiceItem.class));
            });
            invoice.setInvoiceItemList(invoiceItemList);
        }
        return invoice;
    }


    public static Boolean checkInvoiceExists(String invoicecode, String invoiceno) {
        // Existence query on sim_vatinvoice using the shared code-and-number filter; no record is
        // loaded.
        return QueryServiceHelper.exists("sim_vatinvoice", InvoiceQFilterUtil.getInvoiceByCodeAndNo(invoicecode, invoiceno).toArray());
    }

    public static void checkVehicleItem(String specialtype, String invoicetype, String rowtype, int i, String num, String unitamount, String unit)
            throws Exception {
        // Missing special type, invoice type or row type skips the vehicle check entirely, as do
        // discount rows ("1").
        if (StringUtils.isEmpty(specialtype) || StringUtils.isEmpty(invoicetype) || StringUtils.isEmpty(rowtype)) {
            return;
        }
        if ("1".equals(rowtype)) {
            return;
        }
        // Applies only to special invoices with special type "18". The unit must equal the
        // localized resource text for "辆" exactly.
        if (InvoiceUtils.isSpecialInvoice(invoicetype) && "18".equals(specialtype)) {
            if (StringUtils.isEmpty(unit)) {
                throw new Exception(String.format(ResManager.loadKDString("当前是机动车增值税发票，第%1$s行明细单位为%2$s辆%3$s", "InvoiceCheckService_71", "imc-sim-common"), i + 1, "\"","\""));
            }
            if (!ResManager.loadKDString("辆", "InvoiceCheckService_70", "imc-sim-common").equals(unit)) {
                throw new Exception(String.format(ResManager.loadKDString("当前是机动车增值税发票，第%1$s行明细单位为%2$s辆%3$s", "InvoiceCheckService_71", "imc-sim-common"), i + 1, "\"","\""));
            }
            if (StringUtils.isEmpty(num)) {
                throw new Exception(String.format(ResManager.loadKDString("当前是机动车增值税发票，第%d行明细数量不能为空", "InvoiceCheckService_72", "imc-sim-common"), i + 1));
            }
            // Accepts whole numbers, optionally negative, or a whole number followed by only zeros
            // after the point: "2" and "2.000" pass, and "2.5" fails.
            if (!Pattern.matches("^-?\\d+$", num) && !Pattern.matches("^-?\\d+(\\.[0]+)?$", num)) {
                throw new Exception(String.format(ResManager.loadKDString("当前是机动车增值税发票，第%d行明细数量必须是整数", "InvoiceCheckService_73", "imc-sim-common"), i + 1));
            }
            // "0E-8" is the string form of a BigDecimal zero at scale 8, which the overload below
            // produces from a zero unit price, so a zero price counts as empty.
            if (StringUtils.isEmpty(unitamount) || "0E-8".equals(unitamount)) {
                throw new Exception(String.format(ResManager.loadKDString("当前是机动车增值税发票，第%d行明细单价不能为空", "InvoiceCheckService_74", "imc-sim-common"), i + 1));
            }
        }
    }

    /**
     * Converts the numeric fields with String.valueOf, so a null quantity or price becomes the
     * text "null". Any Exception from the string overload is rethrown as MsgException with the
     * same message.
     */
    public static void checkVehicleItem(BaseInvoice do_vatinvoice, BaseInvoiceItem do_vatinvoiceitem, int i) {
        String invoicetype = do_vatinvoice.getInvoicetype();
        String specialtype = do_vatinvoice.getSpecialtype();
        String rowtype = do_vatinvoiceitem.getRowtype();
        String num = String.valueOf(do_vatinvoiceitem.getNum());
        String unitamount = String.valueOf(do_vatinvoiceitem.getUnitprice());
        String unit = do_vatinvoiceitem.getUnit();
        try {
            checkVehicleItem(specialtype, invoicetype, rowtype, i, num, unitamount, unit);
        } catch (Exception e) {
            throw new MsgException(e.getMessage());
        }
    }

    /**
     * 数电差额征税校验
     */
    public static void checkEleDeduction(BaseInvoice do_vatinvoice, boolean isThrowError) {
        //不是差额征税都不用校验
        if (!TaxedTypeEnum.alleTaxedTypeDeduction(do_vatinvoice.getTaxedtype())) {
            // Taxed types that alleTaxedTypeDeduction does not accept skip every check in this
            // method.
            return;
        }
        List<BaseInvoiceItem> items = do_vatinvoice.getInvoiceItemList();
        // Unless getArIssue is true, at most one goods row ("0" or "2") is allowed; discount rows
        // are not counted.
        if (!do_vatinvoice.getArIssue()) {
            long goodsItemSize = items.stream().filter(it -> "0".equals(it.getRowtype()) || "2".equals(it.getRowtype())).count();
            if (1 < goodsItemSize) {
                throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), do_vatinvoice.getBillno(),
                        ResManager.loadKDString("差额征税只能有一行商品行或一行商品行+一行折扣行", "InvoiceCheckService_75", "imc-sim-common")));
            }
        }
        //不是全电差额征税-差额开票都不用校验
        if (!TaxedTypeEnum.all_e_deduction.getValue().equals(do_vatinvoice.getTaxedtype())) {
            return;
        }
        //负数发票不需要校验
        if (do_vatinvoice.getInvoiceamount().compareTo(BigDecimal.ZERO) < 0) {
            return;
        }
        List<BillDeductionItemVo> deductionItems = do_vatinvoice.getDeductionItems();
        // isThrowError controls the presence checks. Format and length checks and the final
        // deduction-versus-amount check run either way.
        if (isThrowError && CollectionUtils.isEmpty(deductionItems)) {
            throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), do_vatinvoice.getBillno(),
                    ResManager.loadKDString("征税方式为差额征税-差额开票，差额明细必填", "InvoiceCheckService_76", "imc-sim-common")));
        }
        if (CollectionUtils.isEmpty(deductionItems)) {
            return;
        }
        BigDecimal deduction = BigDecimal.ZERO;
        HashMap<String, JSONObject> deducInvoiceMap = new HashMap<>();
        // Each row is validated, then its deduction is added to the running total; getJsonObject
        // accumulates per-invoice deductions across rows.
        for (int i = 0; i < deductionItems.size(); i++) {
            BillDeductionItemVo item = deductionItems.get(i);
            int rowNum = i + 1;
            if (isThrowError && MathUtils.isNullOrZero(item.getEvidenceAmount())) {
                throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), do_vatinvoice.getBillno(),
                        String.format(ResManager.loadKDString("差额明细第%s行，凭证合计金额必填", "InvoiceCheckService_77", "imc-sim-common"), rowNum)));
            }
            if (isThrowError && MathUtils.isNullOrZero(item.getDeduction())) {
                throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), do_vatinvoice.getBillno(),
                        String.format(ResManager.loadKDString("差额明细第%s行，本次扣除金额必填", "InvoiceCheckService_78", "imc-sim-common"), rowNum)));
            }
            // With isThrowError set, a row deducting 120.00 against evidence of 100.00 fails.
            if (isThrowError && item.getDeduction().compareTo(item.getEvidenceAmount()) > 0) {
                throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), do_vatinvoice.getBillno(),
                        String.format(ResManager.loadKDString("差额明细第%s行，本次扣除金额不能大于凭证合计金额", "InvoiceCheckService_79", "imc-sim-common"), rowNum)));
            }
            String etype = item.getEvidenceType();
            if (isThrowError) {
                checkNull(etype, String.format(BILL_ERROR_TEMPLATE(), do_vatinvoice.getBillno(),
                        String.format(ResManager.loadKDString("差额明细第%s行，凭证类型不能为空", "InvoiceCheckService_80", "imc-sim-common"), rowNum)));
            }
            if (org.apache.commons.lang3.StringUtils.isNotBlank(etype)) {
                // The evidence type must be two characters starting with "0".
                if (etype.length() != 2 || !etype.startsWith("0")) {
                    throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), do_vatinvoice.getBillno(),
                            String.format(ResManager.loadKDString("差额明细第%s行，凭证类型错误", "InvoiceCheckService_81", "imc-sim-common"), rowNum)));
                }
                // Removing every "0" must leave exactly one digit: "01" gives "1" and passes, "00"
                // gives "" and fails, "0a" gives "a" and fails.
                String substring = etype.replace("0", "");
                if (substring.length() != 1 || !BigDecimalUtil.isNumber(substring)) {
                    throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), do_vatinvoice.getBillno(),
                            String.format(ResManager.loadKDString("差额明细第%s行，凭证类型错误", "InvoiceCheckService_81", "imc-sim-common"), rowNum)));
                }
            }
            // These plain-length checks run for every row, whatever its evidence type.
            checkStrLength(item.getEvidenceNo(), String.format(BILL_ERROR_TEMPLATE(), do_vatinvoice.getBillno(),
                    ResManager.loadKDString("凭证号码", "InvoiceCheckService_101", "imc-sim-common")), 20);
            checkStrLength(item.getEtaxInvoiceNo(), String.format(BILL_ERROR_TEMPLATE(), do_vatinvoice.getBillno(),
                    ResManager.loadKDString("数电票号码", "InvoiceCheckService_82", "imc-sim-common")), 20);
            checkStrLength(item.getInvoiceCode(), String.format(BILL_ERROR_TEMPLATE(), do_vatinvoice.getBillno(),
                    ResManager.loadKDString("发票代码", "InvoiceCheckService_83", "imc-sim-common")), 20);
            checkStrLength(item.getInvoiceNo(), String.format(BILL_ERROR_TEMPLATE(), do_vatinvoice.getBillno(),
                    ResManager.loadKDString("发票号码", "InvoiceCheckService_84", "imc-sim-common")), 10);
            // All three numbers filled at once is refused; any two of them are allowed together.
            if (org.apache.commons.lang3.StringUtils.isNotBlank(item.getEtaxInvoiceNo()) && org.apache.commons.lang3.StringUtils.isNotBlank(item.getInvoiceCode())
                    && org.apache.commons.lang3.StringUtils.isNotBlank(item.getInvoiceNo())) {
                throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), do_vatinvoice.getBillno(),
                        String.format(ResManager.loadKDString("差额明细第%s行，数电号码、发票代码、发票号码不能同时有值", "InvoiceCheckService_85", "imc-sim-common"), rowNum)));
            }
            checkStrLength(item.getInvoiceDate(), String.format(BILL_ERROR_TEMPLATE(), do_vatinvoice.getBillno(),
                    ResManager.loadKDString("开票日期", "InvoiceCheckService_86", "imc-sim-common")), 10);

            checkStrLength(item.getRemark(), String.format(BILL_ERROR_TEMPLATE(), do_vatinvoice.getBillno(),
                    ResManager.loadKDString("备注", "InvoiceCheckService_87", "imc-sim-common")), 100);

            // Type "01" rows are keyed by the e-tax invoice number; the date and number are
            // required only when isThrowError is set.
            if ("01".equals(etype)) {
                if (isThrowError) {
                    checkNull(item.getEtaxInvoiceNo(), String.format(BILL_ERROR_TEMPLATE(), do_vatinvoice.getBillno(),
                            String.format(ResManager.loadKDString("差额明细第%s行，数电票号码不能为空", "InvoiceCheckService_88", "imc-sim-common"), rowNum)));
                }
                // Repeats the 20-character limit in GBK length, which treats a Chinese character
                // as two.
                if (GBKUtils.getGBKLength(item.getEtaxInvoiceNo()) > 20) {
                    throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), do_vatinvoice.getBillno(),
                            String.format(ResManager.loadKDString("差额明细第%s行，数电票号码的长度限制为20字符", "InvoiceCheckService_89", "imc-sim-common"), rowNum)));
                }
                if (isThrowError) {
                    checkNull(item.getInvoiceDate(), String.format(BILL_ERROR_TEMPLATE(), do_vatinvoice.getBillno(),
                            String.format(ResManager.loadKDString("差额明细第%s行，开票日期不能为空", "InvoiceCheckService_90", "imc-sim-common"), rowNum)));
                }
                String key = item.getEtaxInvoiceNo();
                JSONObject entry = getJsonObject(deducInvoiceMap, item, key);
                String tips = String.format(BILL_ERROR_TEMPLATE(), do_vatinvoice.getBillno(), String.format(ResManager.loadKDString("发票号码%s,扣除金额超过发票金额", "InvoiceCheckService_91", "imc-sim-common"), item.getEtaxInvoiceNo()));
                throwTips(item, entry, tips);
            } else if ("02".equals(etype) || "03".equals(etype) || "04".equals(etype)) {
                if (isThrowError) {
                    checkNull(item.getInvoiceCode(), String.format(BILL_ERROR_TEMPLATE(), do_vatinvoice.getBillno(),
                            String.format(ResManager.loadKDString("差额明细第%s行，发票代码不能为空", "InvoiceCheckService_92", "imc-sim-common"), rowNum)));
                    checkNull(item.getInvoiceNo(), String.format(BILL_ERROR_TEMPLATE(), do_vatinvoice.getBillno(),
                            String.format(ResManager.loadKDString("差额明细第%s行，发票号码不能为空", "InvoiceCheckService_93", "imc-sim-common"), rowNum)));
                    checkNull(item.getInvoiceDate(), String.format(BILL_ERROR_TEMPLATE(), do_vatinvoice.getBillno(),
                            String.format(ResManager.loadKDString("差额明细第%s行，开票日期不能为空", "InvoiceCheckService_90", "imc-sim-common"), rowNum)));
                }
                // Types "02" to "04" are keyed by code plus number concatenated, so code "1234"
                // with number "5678" gives the key "12345678".
                String key = item.getInvoiceCode() + item.getInvoiceNo();
                JSONObject entry = getJsonObject(deducInvoiceMap, item, key);
                String tips = String.format(BILL_ERROR_TEMPLATE(), do_vatinvoice.getBillno(), String.format(ResManager.loadKDString("发票代码%1$s、发票号码%2$s,扣除金额超过发票金额",
                        "InvoiceCheckService_94", "imc-sim-common"), item.getInvoiceCode(), item.getInvoiceNo()));
                throwTips(item, entry, tips);

            } else if ("08".equals(etype) || "09".equals(etype)) {
                // Types "08" and "09" require a remark when isThrowError is set; they are not
                // tracked per invoice.
                if (isThrowError) {
                    checkNull(item.getRemark(), String.format(BILL_ERROR_TEMPLATE(), do_vatinvoice.getBillno(),
                            String.format(ResManager.loadKDString("差额明细第%s行，备注不能为空", "InvoiceCheckService_95", "imc-sim-common"), rowNum)));
                }
            }
            // Added for every row, including types with no branch above, so all rows count toward
            // the total.
            deduction = deduction.add(item.getDeduction());
        }
        // The row total must equal the header deduction exactly by compareTo; rows of 30.00 and
        // 20.00 need a header of 50.00.
        if (isThrowError && deduction.compareTo(do_vatinvoice.getDeduction()) != 0) {
            throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), do_vatinvoice.getBillno(),
                    ResManager.loadKDString("差额明细合计扣除额与总计扣除额不相等", "InvoiceCheckService_96", "imc-sim-common")));
        }
        // Always checked: a header deduction of 120.00 on an amount of 100.00 fails.
        if (do_vatinvoice.getDeduction().compareTo(do_vatinvoice.getInvoiceamount()) > 0) {
            throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), do_vatinvoice.getBillno(),
                    ResManager.loadKDString("总计扣除额不能大于发票不含税金额", "InvoiceCheckService_97", "imc-sim-common")));
        }
    }

    private static void throwTips(BillDeductionItemVo item, JSONObject entry, String tips) {
        // No check is made when no entry exists for the key, or when BigDecimalUtil.compareZero is
        // true for the row's original evidence amount.
        if (null != entry && !BigDecimalUtil.compareZero(item.getOriEvidenceAmount())) {
            BigDecimal deductionamount = entry.getBigDecimal("deductionamount");
            BigDecimal orievidenceamount = entry.getBigDecimal("orievidenceamount");
            // The accumulated deduction is compared, as an absolute value, with the original
            // evidence amount stored when the key was first seen. Rows of 60 and 50 against 100
            // give 110 > 100 and fail on the second row.
            if (deductionamount.abs().compareTo(orievidenceamount.abs()) > 0) {
                throw new MsgException(tips);
            }
        }
    }

    private static JSONObject getJsonObject(HashMap<String, JSONObject> deducInvoiceMap, BillDeductionItemVo item, String key) {
        // Entries are keyed per evidence invoice and shared across the rows of one call.
        JSONObject entry = deducInvoiceMap.get(key);
        // The first row for a key records its original evidence amount and deduction; later rows
        // only add their deduction. Rows where compareZero is true for the original amount are not
        // recorded or accumulated.
        if (null == entry && !BigDecimalUtil.compareZero(item.getOriEvidenceAmount())) {
            entry = new JSONObject();
            entry.put("orievidenceamount", item.getOriEvidenceAmount());
            entry.put("deductionamount", item.getDeduction());
            deducInvoiceMap.put(key, entry);
        } else if (null != entry && !BigDecimalUtil.compareZero(item.getOriEvidenceAmount())) {
            entry = deducInvoiceMap.get(key);
            entry.put("deductionamount", entry.getBigDecimal("deductionamount").add(item.getDeduction()));
        }
        return entry;
    }

    /**
     * 校验单据附加要素
     * 1.不能为空
     * 2.不能超过200字符
     * 3.数字类型下,值必须是数字
     * 4.名称不能重复
     *
     * @param invoiceDynamicObject - 单据对象
     */
    public static String checkExtraItems(final DynamicObject invoiceDynamicObject) {
        // Returns the first problem as a message rather than throwing; "" means the collection is
        // absent, empty or fully valid.
        final DynamicObjectCollection extraItems = invoiceDynamicObject.getDynamicObjectCollection("extra");
        if (null == extraItems || extraItems.size() == 0) {
            return "";
        }
        final HashSet<String> nameSet = new HashSet<>();
        for (int i = 0; i < extraItems.size(); ++i) {
            final DynamicObject item = extraItems.get(i);
            final String extraInfoName = item.getString("extrainfoname");
            final String extraInfoType = item.getString("extrainfotype");
            final String extraInfoValue = item.getString("extrainfovalue");
            final Date extraInfoTime = item.getDate("extrainfotime");
            if (kd.bos.dataentity.utils.StringUtils.isBlank(extraInfoName)
                    || kd.bos.dataentity.utils.StringUtils.isBlank(extraInfoType)
                    || kd.bos.dataentity.utils.StringUtils.isBlank(extraInfoValue)) {
                //类型为日期时,值是时间类型,可以为空
                if (!"2".equals(extraInfoType)) {
                    return String.format(ResManager.loadKDString("单据:%1$s的第:%2$s行附加要素名称、附加要素类型、附加要素值不能为空",
                            "BillValidaterHelper_158", "imc-sim-service"),
                            invoiceDynamicObject.getString("billno"), i + 1);
                } else if (null == extraInfoTime) {
                    return String.format(ResManager.loadKDString("单据:%1$s的第:%2$s行附加要素名称、附加要素类型、附加要素值不能为空",
                            "BillValidaterHelper_158", "imc-sim-service"),
                            invoiceDynamicObject.getString("billno"), i + 1);
                }
            }
            // String.valueOf turns a null value into "null", so a null value never fails the
            // length rule.
            if (extraInfoName.length() > 200 || String.valueOf(extraInfoValue).length() > 200) {
                return String.format(ResManager.loadKDString("单据:%1$s的第:%2$s行附加要素名称、附加要素值长度不能超过200字符",
                        "BillValidaterHelper_159", "imc-sim-service"),
                        invoiceDynamicObject.getString("billno"), i + 1);
            }
            // Type "1" values must satisfy BigDecimalUtil.isNumber.
            if (("1".equals(extraInfoType) && !BigDecimalUtil.isNumber(extraInfoValue))) {
                return String.format(ResManager.loadKDString("单据:%1$s的第:%2$s行附加要素值格式有误",
                        "BillValidaterHelper_160", "imc-sim-service"),
                        invoiceDynamicObject.getString("billno"), i + 1);
            }
            // Names are compared exactly through a HashSet, so "Color" and "color" are different
            // names; the second occurrence of a name is the row reported.
            if (nameSet.contains(extraInfoName)) {
                return String
                        .format(ResManager.loadKDString("单据:%1$s的第:%2$s行已存在相同名称的附加要素，请勿重复添加",
                                "BillValidaterHelper_161", "imc-sim-service"),
                                invoiceDynamicObject.getString("billno"), i + 1);
            }
            nameSet.add(extraInfoName);
        }
        return "";
    }

    public static void checkBaseRule(DynamicObject invoiceObj) {
        // Only a blank special type or "00" is accepted here.
        if (StringUtils.isNotBlank(invoiceObj.getString("specialtype")) && !"00".equals(invoiceObj.getString("specialtype"))) {
            throw new KDBizException(ResManager.loadKDString("乐企联用暂只支持非特殊票种", "InvoiceCheckService_115", "imc-sim-common"));
        }
        //发票的时候，如果是纸版电子票，校验是不是数电
        if ("1".equals(invoiceObj.getString("iselepaper")) && !InvoiceUtils.isAllEInvoice(invoiceObj.getString("invoicetype"))) {
            throw new KDBizException(ResManager.loadKDString("乐企联用暂不支持数电纸票", "InvoiceCheckService_116", "imc-sim-common"));
        }
    }
}
