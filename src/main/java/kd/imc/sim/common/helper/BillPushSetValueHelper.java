/*
 * Normalizes and fills in the tax fields of one bill detail line before the bill is pushed on,
 * throwing a MsgException that names the bill number and row index when a line breaks an invoicing
 * rule. setDetailTaxRate standardizes the rate string and the privilege content. setDetailBHS then
 * works from the tax-exclusive amount, or setDetailHS from the tax-inclusive amount, to derive
 * tax, the other amount, unit prices and discount tax. Both calculators compare the rate as exact
 * strings such as "0" and "0.015", which is the form setDetailTaxRate leaves a zero rate in. For
 * deduction taxation they use getDeduction and the getCETax methods; the remaining methods fill
 * red-reversal remainders and blank discount rows.
 */
package kd.imc.sim.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;
import kd.imc.bdm.common.constant.ApiErrCodeEnum;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.dto.BillDetailVo;
import kd.imc.bdm.common.dto.BillVo;
import kd.imc.bdm.common.helper.AllEleAuthHelper;
import kd.imc.bdm.common.helper.invoice.ReduceOnePoint5Helper;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.TaxRateUtil;
import kd.imc.sim.common.constant.InvoiceConstant;
import kd.imc.sim.common.helper.issueinvoice.PriceHelper;
import kd.imc.sim.common.model.invoice.TaxedTypeEnum;
import kd.imc.sim.common.model.invoice.ZzstsglEnum;
import kd.imc.sim.common.utils.ApiVerifyUtil;
import kd.imc.sim.common.utils.MathUtils;

import org.apache.commons.lang.StringUtils;

public class BillPushSetValueHelper {

    /**
     * 校验并规范单行明细的税率及享受优惠内容
     */
    public static void setDetailTaxRate(BillVo bill, BillDetailVo detail, int index) {
        // Both zero spellings are collapsed to "0" first, so the later exact-string checks against
        // "0" catch them.
        if ("0.00".equals(detail.getTaxRate()) || "0.0".equals(detail.getTaxRate())) {
            detail.setTaxRate("0");
        }
        detail.setTaxRate(ApiVerifyUtil.getStandardTaxRateOrOriginalValue(detail.getTaxRate()));
        boolean isExecuteCheck = InvoiceUtils.isExecuteInvoiceRule(bill.getInvoiceType());
        // Applies only when the invoice type is subject to the invoice rule: the standardized rate
        // must appear in the percent, integer or decimal rate list, otherwise the row is rejected.
        if (isExecuteCheck && !Arrays.asList(ApiVerifyUtil.getPercentTaxRate()).contains(detail.getTaxRate())
                && !Arrays.asList(ApiVerifyUtil.getIntTaxRate()).contains(detail.getTaxRate())
                && !Arrays.asList(ApiVerifyUtil.getFloatTaxRate()).contains(detail.getTaxRate())) {
            throw new MsgException(ApiErrCodeEnum.BILL_PUSH_ITEM_ERROR.getCode(), String.format(ResManager.loadKDString("单据编号[%1$s]第[%2$s]行明细税率[%3$s]不合法",
                    "BillPushSetValueHelper_0", "imc-sim-common"),bill.getBillNo(), index, detail.getTaxRate()));
        }

        // Percent or integer forms are converted by okTaxRate so the rate ends up in the form the
        // later BigDecimal arithmetic parses.
        if (Arrays.asList(ApiVerifyUtil.getPercentTaxRate()).contains(detail.getTaxRate())
                || Arrays.asList(ApiVerifyUtil.getIntTaxRate()).contains(detail.getTaxRate())) {
            detail.setTaxRate(TaxRateUtil.okTaxRate(detail.getTaxRate()));
        }
        // A zero rate is refused on the three special invoice types, and the privilege content
        // defaults to ordinary zero rate when empty. It must then be one of the four listed
        // contents, and the flag is 0 for ordinary zero rate and 1 for the other three.
        if ("0".equals(detail.getTaxRate())) {
            if (InvoiceType.PAPER_SPECIAL_INVOICE.getTypeCode().equals(bill.getInvoiceType())
                    || InvoiceType.ELECTRICAL_SPECIAL_INVOICE.getTypeCode().equals(bill.getInvoiceType())
                    || InvoiceType.ALL_E_SPECIAL.getTypeCode().equals(bill.getInvoiceType())) {
                throw new MsgException(ApiErrCodeEnum.BILL_PUSH_ITEM_ERROR.getCode(), String.format(ResManager.loadKDString("单据编号[%1$s]第[%2$s]行增值税专用发票不允许开具0税率发票",
                        "BillPushSetValueHelper_1", "imc-sim-common"),bill.getBillNo(), index));
            }
            if (StringUtils.isEmpty(detail.getPrivilegeContent())) {
                detail.setPrivilegeContent("普通零税率");
            }
            if (!"免税".equals(detail.getPrivilegeContent()) && !"不征税".equals(detail.getPrivilegeContent())
                    && !"普通零税率".equals(detail.getPrivilegeContent()) && !"出口退税".equals(detail.getPrivilegeContent())) {
                throw new MsgException(ApiErrCodeEnum.BILL_PUSH_ITEM_ERROR.getCode(), String.format(ResManager.loadKDString("单据编号[%1$s]第[%2$s]行明细税率为0，享受优惠内容不合法，只能为[出口零税，免税，不征税，普通零税率]中的一种",
                        "BillPushSetValueHelper_2", "imc-sim-common"),bill.getBillNo(), index));
            }
            if ("普通零税率".equals(detail.getPrivilegeContent())) {
                //普通零税率享受优惠内容标识为0
                detail.setPrivilegeFlag(0);
            } else {
                detail.setPrivilegeFlag(1);
            }
        } else {
            // With a non-zero rate, any of the four zero-rate contents is removed and its flag
            // reset, so a stale zero-rate marker cannot travel with a taxed line.
            if ("免税".equals(detail.getPrivilegeContent()) || "不征税".equals(detail.getPrivilegeContent())
                    || "普通零税率".equals(detail.getPrivilegeContent()) || "出口退税".equals(detail.getPrivilegeContent())) {
                //非零税率时，将“免税/不征税/普通零税率/出口退税”的享受优惠内容置空
                detail.setPrivilegeContent("");
                //清空享受优惠内容标识
                detail.setPrivilegeFlag(0);
            }
        }
    }

    /**
     * Deduction tax computed from the tax-inclusive total, honouring the deduction only when line
     * property is 2. For example, total 106, deduction 6 and rate 0.06 give 100 × (1/1.06 at 15
     * places) × 0.06, which rounds to 5.66.
     */
    public static BigDecimal getCETaxHS(BillDetailVo detail, BigDecimal deduction, BigDecimal taxRate) {
        //行性质不为2时不扣除差额
        if (detail.getLineProperty() != 2) {
            deduction = BigDecimal.ZERO;
        }
        //税额 = （（含税合计 - 差额）/（1+税率）） * 税率
        BigDecimal subtract = detail.getIncludeTaxAmount().subtract(deduction);
        // The reciprocal of 1 + rate is taken at 15 places before multiplying, so only the final
        // result is rounded to 2 places.
        BigDecimal tax = BigDecimal.ONE.divide(BigDecimal.ONE.add(taxRate), 15, RoundingMode.HALF_UP).multiply(taxRate).multiply(subtract).setScale(2, RoundingMode.HALF_UP);
        return tax;
    }

    /**
     * Deduction tax from the tax-exclusive amount, again ignoring the deduction unless line
     * property is 2. For example, amount 100, deduction 20 and rate 0.06 give 80 × 0.06 = 4.80.
     */
    public static BigDecimal getCETaxBHS(BillDetailVo detail, BigDecimal deduction, BigDecimal taxRate) {
        //行性质不为2时不扣除差额
        if (detail.getLineProperty() != 2) {
            deduction = BigDecimal.ZERO;
        }
        //税额 = （ （金额 - 差额）* 税率）
        BigDecimal subtract = detail.getAmount().subtract(deduction);
        BigDecimal tax = subtract.multiply(taxRate).setScale(2, RoundingMode.HALF_UP);
        return tax;
    }

    /**
     * 以不含税计算税额或金额
     */
    public static void setDetailBHS(BillVo bill, BillDetailVo detail, int index) {
        // Here the paper-electronic case is read from the bill's isElePaper flag being "1";
        // setDetailHS decides it through AllEleAuthHelper instead.
        boolean isAllEle = InvoiceUtils.isAllEInvoice(bill.getInvoiceType()) || "1".equals(bill.getIsElePaper());
        // Tax is recalculated only when it is missing, or when it is zero under a non-zero rate;
        // an explicit non-zero tax is kept as given.
        if (null == detail.getTaxAmount() || (!"0".equals(detail.getTaxRate()) && (detail.getTaxAmount().compareTo(BigDecimal.ZERO) == 0))) {
            boolean isCezs = TaxedTypeEnum.deduction.getValue().equals(bill.getTaxationStyle())
                    || TaxedTypeEnum.all_e_deduction.getValue().equals(bill.getTaxationStyle());
            //差额征税不开0.015的发票
            if (isCezs && "0.015".equals(detail.getTaxRate())) {
                throw new MsgException(ApiErrCodeEnum.BILL_PUSH_ITEM_ERROR.getCode(), String.format(ResManager.loadKDString("单据编号[%1$s]第[%2$s]行明细0.015税率不允许开具差额发票",
                        "BillPushSetValueHelper_3", "imc-sim-common"),bill.getBillNo(), index));
            }
            //折扣行也参与特殊处理
            boolean taxIsZero = detail.getTaxAmount() != null && !"0".equals(detail.getTaxRate()) && detail.getTaxAmount().compareTo(BigDecimal.ZERO) == 0;
            //差额征税
            BigDecimal calcTax;
            // Branch order matters: deduction taxation comes first, then 0.015 on
            // non-all-electronic invoices, then 0.015 on all-electronic invoices with the TEN
            // privilege content. Any other case uses amount × rate, for example 100 × 0.13 =
            // 13.00.
            if (isCezs && !"0.015".equals(detail.getTaxRate())) {
                calcTax = BillPushSetValueHelper.getCETaxBHS(detail, BillPushSetValueHelper.getDeduction(bill, detail), new BigDecimal(detail.getTaxRate()));
            } else if ("0.015".equals(detail.getTaxRate()) && !InvoiceUtils.isAllEInvoice(bill.getInvoiceType())) {
                //0.015优惠
                //不含税金额*0.015/1.035
                calcTax = detail.getAmount().multiply(InvoiceConstant.TAX_015).setScale(8, RoundingMode.HALF_UP).divide(new BigDecimal("1.035"), 2, RoundingMode.HALF_UP);
            } else if (InvoiceUtils.isAllEInvoice(bill.getInvoiceType()) && "0.015".equals(detail.getTaxRate()) && ZzstsglEnum.TEN.getDescription().equals(detail.getPrivilegeContent())) {
                //减按1.5%
                calcTax = ReduceOnePoint5Helper.getTaxAmountBHS(detail.getAmount(), new BigDecimal(detail.getTaxRate()), detail.getRevenueCode());
            } else {
                //金额*税率
                calcTax = detail.getAmount().multiply(new BigDecimal(detail.getTaxRate())).setScale(2, RoundingMode.HALF_UP);
            }
            //折扣行税额0控制
            if (!taxIsZero || calcTax.abs().compareTo(InvoiceConstant.DIFFF_06) >= 0) {
                detail.setTaxAmount(calcTax);
            }
        }
        //应税行/折扣行金额为0税额不为0 不允许开具
        if (MathUtils.isZero(detail.getAmount()) && !MathUtils.isZero(detail.getTaxAmount())) {
            throw new MsgException(ApiErrCodeEnum.BILL_PUSH_BILL_ERROR.getCode(), String.format(ResManager.loadKDString("单据编号[%1$s]第[%2$s]行明细金额为0时，税额应为0",
                    "BillPushSetValueHelper_4", "imc-sim-common"),bill.getBillNo(), index));
        }
        //含税合计
        detail.setIncludeTaxAmount(detail.getAmount().add(detail.getTaxAmount()));
        // The tax-inclusive unit price is derived only when a price was given. An empty quantity
        // or "0" is passed to PriceHelper as zero.
        if (StringUtils.isNotBlank(detail.getPrice())) {
            BigDecimal num;
            if (!StringUtils.isEmpty(detail.getQuantity()) && !"0".equals(detail.getQuantity())) {
                num = new BigDecimal(detail.getQuantity());
            } else {
                num = BigDecimal.ZERO;
            }
            BigDecimal taxUnitPrice = PriceHelper.getTaxUnitPriceByBHS(new BigDecimal(detail.getTaxRate()),
                    num, detail.getIncludeTaxAmount(), new BigDecimal(detail.getPrice()), isAllEle);
            detail.setIncludeTaxPrice(taxUnitPrice.toPlainString());
        }

        //折扣行
        if (null != detail.getDiscountAmount() && detail.getDiscountAmount().compareTo(BigDecimal.ZERO) != 0) {
            if ("0.015".equals(detail.getTaxRate())) {
                //0.015税率优惠
                //不含税金额*0.015/1.035
                detail.setDiscountTaxAmount(detail.getDiscountAmount().multiply(new BigDecimal("0.015")).setScale(8, RoundingMode.HALF_UP).divide(new BigDecimal("1.035"), 2, RoundingMode.HALF_UP));
            } else if (MathUtils.isZero(detail.getDiscountTaxAmount())) {
                //折扣行也参与特殊处理
                boolean taxIsZero = detail.getDiscountTaxAmount() != null && !"0".equals(detail.getTaxRate()) && detail.getDiscountTaxAmount().compareTo(BigDecimal.ZERO) == 0;
                BigDecimal calcTax = detail.getDiscountAmount().multiply(new BigDecimal(detail.getTaxRate())).setScale(2, RoundingMode.HALF_UP);
                //折扣行税额0控制
                if (!taxIsZero || calcTax.abs().compareTo(InvoiceConstant.DIFFF_06) >= 0) {
                    detail.setDiscountTaxAmount(calcTax);
                }
            }
        }

    }

    /**
     * 设置剩余可冲红金额
     */
    public static void setRemainAmount(BillDetailVo detail, BigDecimal amount) {
        // The remaining quantity and tax are copied from the line, while the remaining amount
        // comes from the caller, so the caller decides which amount counts as reversible.
        detail.setRemainQuantity(detail.getQuantity());
        detail.setRemainAmount(amount);
        detail.setRemainTaxAmount(detail.getTaxAmount());
    }

    /**
     * 以含税计算税额或金额
     */
    public static void setDetailHS(BillVo bill, BillDetailVo detail, int index) {
        //含税金额
        if (MathUtils.isZero(detail.getIncludeTaxAmount())) {
            // A missing tax-inclusive total is taken from the amount rounded to 2 places, so the
            // amount is treated as tax-inclusive in that case.
            detail.setIncludeTaxAmount(detail.getAmount().setScale(2, RoundingMode.HALF_UP));
        }
        detail.setIncludeTaxPrice(detail.getPrice());
        boolean isCezs = TaxedTypeEnum.deduction.getValue().equals(bill.getTaxationStyle())
                        || TaxedTypeEnum.all_e_deduction.getValue().equals(bill.getTaxationStyle());
        // Same recalculation rule as setDetailBHS. In the default branch the tax-inclusive total
        // is divided by 1 + rate at 8 places and then multiplied by the rate, for example 113 /
        // 1.13 × 0.13 = 13.00.
        if (null == detail.getTaxAmount() || (!"0".equals(detail.getTaxRate()) && (detail.getTaxAmount().compareTo(BigDecimal.ZERO) == 0))) {
            //差额征税
            //差额征税不开0.015的发票
            if (isCezs && "0.015".equals(detail.getTaxRate())) {
                throw new MsgException(ApiErrCodeEnum.BILL_PUSH_ITEM_ERROR.getCode(), String.format(ResManager.loadKDString("单据编号[%1$s]第[%2$s]行明细0.015税率不允许开具差额发票",
                        "BillPushSetValueHelper_3", "imc-sim-common"), bill.getBillNo(), index));
            }

            //折扣行也参与特殊处理
            boolean taxIsZero = detail.getTaxAmount() != null && !"0".equals(detail.getTaxRate()) && detail.getTaxAmount().compareTo(BigDecimal.ZERO) == 0;
            //差额征税
            BigDecimal calcTax;
            if (isCezs && !"0.015".equals(detail.getTaxRate())) {
                calcTax = BillPushSetValueHelper.getCETaxHS(detail, BillPushSetValueHelper.getDeduction(bill, detail), new BigDecimal(detail.getTaxRate()));
            } else if ("0.015".equals(detail.getTaxRate()) && !InvoiceUtils.isAllEInvoice(bill.getInvoiceType())) {
                //0.015优惠
                calcTax = detail.getIncludeTaxAmount().multiply(new BigDecimal("0.015")).setScale(8, RoundingMode.HALF_UP).divide(new BigDecimal("1.05"), 2, RoundingMode.HALF_UP);
            } else if (InvoiceUtils.isAllEInvoice(bill.getInvoiceType()) && "0.015".equals(detail.getTaxRate()) && ZzstsglEnum.TEN.getDescription().equals(detail.getPrivilegeContent())) {
                //减按1.5%
                calcTax = ReduceOnePoint5Helper.getTaxAmountHS(detail.getIncludeTaxAmount(), new BigDecimal(detail.getTaxRate()), detail.getRevenueCode());
            } else {
                calcTax = detail.getIncludeTaxAmount().divide(new BigDecimal(detail.getTaxRate())
                        .add(new BigDecimal("1")), 8, RoundingMode.HALF_UP).multiply(new BigDecimal(detail.getTaxRate())).setScale(2, RoundingMode.HALF_UP);
            }
            //折扣行税额0控制
            if (!taxIsZero || calcTax.abs().compareTo(InvoiceConstant.DIFFF_06) >= 0) {
                detail.setTaxAmount(calcTax);
            }
        }
        //应税行/折扣行金额为0税额不为0 不允许开具
        if (MathUtils.isZero(detail.getAmount()) && !MathUtils.isZero(detail.getTaxAmount())) {
            throw new MsgException(ApiErrCodeEnum.BILL_PUSH_BILL_ERROR.getCode(), String.format(ResManager.loadKDString("单据编号[%1$s]第[%2$s]行明细金额为0时，税额应为0",
                    "BillPushSetValueHelper_4", "imc-sim-common"), bill.getBillNo(), index));
        }

        // The amount is always rebuilt as total minus tax, for example 113 − 13.00 = 100.00,
        // overwriting any amount the caller sent.
        detail.setAmount(detail.getIncludeTaxAmount().subtract(detail.getTaxAmount()).setScale(2, RoundingMode.HALF_UP));

        //不含税单价
        boolean isAllEle = InvoiceUtils.isAllEInvoice(bill.getInvoiceType()) || AllEleAuthHelper.elePaperSetValue(bill.getSellerTaxpayerId(), bill.getInvoiceType());
        if (StringUtils.isNotBlank(detail.getPrice())) {
            // The original price is treated as tax-inclusive and saved before the price field is
            // overwritten below with the tax-exclusive unit price from PriceHelper. Reversing the
            // order would lose the inclusive price.
            detail.setIncludeTaxPrice(detail.getPrice());
            BigDecimal num;
            if (!StringUtils.isEmpty(detail.getQuantity()) && !"0".equals(detail.getQuantity())) {
                num = new BigDecimal(detail.getQuantity());
            } else {
                num = BigDecimal.ZERO;
            }
            BigDecimal unitPriceByHS = PriceHelper.getUnitPriceByHS(new BigDecimal(detail.getTaxRate()),
                    num, detail.getAmount(), new BigDecimal(detail.getIncludeTaxPrice()), isAllEle);
            detail.setPrice(unitPriceByHS.toPlainString());
        }
        //折扣行
        if (null != detail.getDiscountAmount() && detail.getDiscountAmount().compareTo(BigDecimal.ZERO) != 0) {
            // The discount amount is treated as tax-inclusive: at 0.015 it is divided by 1.05.
            // Otherwise, for example, 11.3 × 0.13 / 1.13 = 1.30, applied only when the existing
            // discount tax is zero and subject to the DIFFF_06 threshold.
            if ("0.015".equals(detail.getTaxRate())) {
                //含税金额*0.015/1.05
                detail.setDiscountTaxAmount(detail.getDiscountAmount().multiply(new BigDecimal("0.015")).setScale(8, RoundingMode.HALF_UP).divide(new BigDecimal("1.05"), 2, RoundingMode.HALF_UP));
            } else if (MathUtils.isZero(detail.getDiscountTaxAmount())) {
                //折扣行也参与特殊处理
                boolean taxIsZero = detail.getDiscountTaxAmount() != null && !"0".equals(detail.getTaxRate()) && detail.getDiscountTaxAmount().compareTo(BigDecimal.ZERO) == 0;
                BigDecimal calcTax = detail.getDiscountAmount().multiply(new BigDecimal(detail.getTaxRate())).divide(new BigDecimal(detail.getTaxRate()).add(new BigDecimal("1")), 2, RoundingMode.HALF_UP);
                //折扣行税额0控制
                if (!taxIsZero || calcTax.abs().compareTo(InvoiceConstant.DIFFF_06) >= 0) {
                    detail.setDiscountTaxAmount(calcTax);
                }
            }
        }

    }
    /**
     * A line-level deduction wins when it is non-null and non-zero; otherwise the bill-level
     * deduction is returned as is.
     */
    public static BigDecimal getDeduction(BillVo bill, BillDetailVo detail) {
        BigDecimal deduction;
        //行差额为空或为0，则取单据差额
        if (detail.getDeduction() != null && detail.getDeduction().compareTo(BigDecimal.ZERO) != 0) {
            deduction = detail.getDeduction();
        } else {
            deduction = bill.getDeduction();
        }
        return deduction;
    }

    /**
     * 清空并且填充部分折扣行数据
     */
    public static void clearAndFillDiscountData(BillVo bill, BillDetailVo detail, int i) {
        // Quantity, price, unit, specification and discount fields are blanked, and the discount
        // amounts are set to zero, so the row carries only its own amount and tax.
        detail.setPrice("");
        detail.setQuantity("");
        detail.setSpecification("");
        detail.setUnits("");
        detail.setOriNum("");
        detail.setOriUnitPrice("");
        detail.setDiscountAmount(BigDecimal.ZERO);
        detail.setDiscountTaxAmount(BigDecimal.ZERO);
        detail.setDiscountRate("");
        //需校验应税行时，从下标 - 1 的明细行带出商品及税率等数据
        if (bill.isNormalRowCheck()) {
            // Goods and rate data are copied from the row just above, so when normal-row checking
            // is on, i must be at least 1 and the preceding row must be the taxed line being
            // discounted.
            BillDetailVo normalDetail = bill.getBillDetail().get(i - 1);
            detail.setGoodsName(normalDetail.getGoodsName());
            detail.setGoodsCode(normalDetail.getGoodsCode());
            detail.setGoodsId(normalDetail.getGoodsId());
            detail.setTaxCodeId(normalDetail.getTaxCodeId());
            detail.setRevenueCode(normalDetail.getRevenueCode());
            detail.setRevenueName(normalDetail.getRevenueName());
            detail.setTaxRate(normalDetail.getTaxRate());
            detail.setCoalTypeCode(normalDetail.getCoalTypeCode());
        }
    }

}
