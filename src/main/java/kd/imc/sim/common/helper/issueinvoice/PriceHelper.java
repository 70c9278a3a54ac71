/*
 * Normalizes invoice line prices to fixed length limits. The integer part may have at most 13
 * digits, or 12 when the all-electric flag (isAllele/isAllEle) is set; the whole unsigned text,
 * point included, may have at most 16 or 25 characters. The price methods compute a unit price
 * either from another price and a tax rate or from an amount divided by a quantity. They pass the
 * result to getValue or getMaxPointLength, which throw KDBizException when the integer part is too
 * long and otherwise round HALF_UP to the decimal places left. checkPriceLegal applies the same
 * limits without rounding, and the convert methods rewrite BigDecimal unitprice and taxunitprice
 * item entries as plain strings in place.
 */
package kd.imc.sim.common.helper.issueinvoice;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.sim.common.utils.MathUtils;
import kd.sdk.annotation.SdkDeprecated;

public class PriceHelper {


    /**
     * Total character limit, point counted and minus sign not counted, used when the all-electric
     * flag is set; TAX_INV_MAX_LEN is the limit otherwise.
     */
    public static final int ALL_E_MAX_LEN = 25;
    public static final int TAX_INV_MAX_LEN = 16;
    /**
     * 蓝票的最大整数位长度
     */
    private static final int TAX_INV_MAX_INT_LEN = 13;
    /**
     * 全电的最大整数位长度
     */
    private static final int ALL_ELE_MAX_INT_LEN = 12;

    /**
     * Caps the scale only in getMaxPointLength; getValue does not apply it, so all-electric values
     * there can keep up to 23 decimal places.
     */
    private static final int DECIMAL_MAX_LEN = 13;

    /**
     * 计算不含税单价：含税单价有值且金额为零时按 含税单价/(1+税率) 计算，
     * 否则 单价=金额/数量
     * @param taxUnitPrice 含税单价
     * @return BigDecimal
     */
    @SdkDeprecated
    public static BigDecimal getUnitPriceByHS(BigDecimal taxRate,BigDecimal num, BigDecimal amount, BigDecimal taxUnitPrice, boolean isAllele) {
        //含税单价不为零且金额为零，使用含税单价计算
        if(!MathUtils.isZero(taxUnitPrice) && MathUtils.isZero(amount)){
            //unitprice*(1+taxrate)=taxunitprice
            return  getValue(taxUnitPrice.divide((BigDecimal.ONE).add(taxRate),15,4),"\u4e0d\u542b\u7a0e\u5355\u4ef7",isAllele );
        }
        // Reached when the tax-inclusive price is zero or the amount is non-zero. In the earlier
        // branch, 113 at rate 0.13 divides to 100 at 15 places (rounding mode 4 is HALF_UP), and
        // getValue strips it to 100.
        if(MathUtils.isZero(num)){
            return BigDecimal.ZERO;
        }

        // Example: amount 100 and quantity 3 give 33.3333333333333, since the two integer digits
        // leave 13 decimal places under either flag.
        return  calcPriceOrNum(amount, num, isAllele);
    }
    /**
     * 计算含税单价：不含税单价有值且税额为零时按 不含税单价*(1+税率) 计算，
     * 否则 含税单价=taxAmount/数量
     * @return BigDecimal
     */
    @SdkDeprecated
    public static BigDecimal getTaxUnitPriceByBHS(BigDecimal taxRate,BigDecimal num, BigDecimal taxAmount, BigDecimal unitPrice, boolean isAllele) {
        //不含税单价不为零且taxAmount为零，使用不含税单价计算
        if(!MathUtils.isZero(unitPrice) && MathUtils.isZero(taxAmount)){
            //unitprice*(1+taxrate)=taxunitprice
            return  getValue(unitPrice.multiply((BigDecimal.ONE).add(taxRate)),"\u542b\u7a0e\u5355\u4ef7",isAllele );
        }
        // In the earlier branch, unit price 100 at rate 0.13 gives 113.00, which getValue reduces
        // to 113; here a zero quantity returns zero instead of dividing.
        if(MathUtils.isZero(num)){
            return BigDecimal.ZERO;
        }

        // The tax-inclusive price is taxAmount divided by quantity, with the scale chosen by
        // getMaxPointLength.
        return  calcPriceOrNum(taxAmount, num, isAllele);
    }

    /**
     * 计算价格或者数量
     * @return BigDecimal
     */
    @SdkDeprecated
    public static BigDecimal calcPriceOrNum(BigDecimal divisor, BigDecimal dividend, boolean isAllele) {
        // A null or zero dividend returns zero, so getMaxPointLength and divide never get a zero
        // divisor from this method.
        if(MathUtils.isNullOrZero(dividend)){
            return BigDecimal.ZERO;
        }
        // divisor is divided by dividend, so divisor acts as the numerator. For example, 10
        // divided by 4 is rounded to 13 places and stripped to 2.5.
        return divisor.divide(dividend, getMaxPointLength(divisor, dividend, isAllele), BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
    }


    /**
     * Decimal places a quotient may keep are the total limit minus its integer digits minus one
     * for the point, capped at DECIMAL_MAX_LEN. dividend must be non-zero, because the integer
     * digits are measured by actually dividing.
     */
    public static int getMaxPointLength(BigDecimal divisor, BigDecimal dividend, boolean isAllele) {
        // Truncating toward zero and taking abs counts only integer digits, without the sign; any
        // quotient below one in magnitude counts as one digit, from the string 0.
        int intLength = divisor.divide(dividend, 0, BigDecimal.ROUND_DOWN).abs().toPlainString().length();
        if (isAllele) {
            // The limits 12 and 13 here equal ALL_ELE_MAX_INT_LEN and TAX_INV_MAX_INT_LEN.
            if (intLength > 12) {
                throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u5f97\u51fa\u7684\u5355\u4ef7\u6574\u6570\u4f4d\u8d85\u957f\uff0c \u6574\u6570\u4f4d\u6700\u591a12\u4f4d", "PriceHelper_0",
                        "imc-sim-common", new Object[0]));
            }
        } else if (intLength > 13) {
            throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u5f97\u51fa\u7684\u5355\u4ef7\u6574\u6570\u4f4d\u8d85\u957f\uff0c \u6574\u6570\u4f4d\u6700\u591a13\u4f4d", "PriceHelper_2",
                    "imc-sim-common", new Object[0]));
        }
        // Example: a quotient of 1234.5 has four integer digits, giving 16-4-1=11 places normally,
        // or 25-4-1=20 with the all-electric flag, which the cap lowers to 13.
        int maxPointLength = (isAllele ? 25: 16) - intLength - 1;
        // After the cap, results range from 2 to 13 without the flag and from 12 to 13 with it.
        if (maxPointLength > DECIMAL_MAX_LEN) {
            maxPointLength = DECIMAL_MAX_LEN;
        }

        return maxPointLength;
    }
    /*
     *  1:判断整数位是否超过限制，全电12位，其他13位
     *  2:按总长度上限四舍五入保留剩余的小数位
     * */
    public static BigDecimal getValue(BigDecimal inputValue, String name, boolean isAllEle) {
        // A null input yields zero rather than an exception.
        if (null == inputValue) {
            return BigDecimal.ZERO;
        }
        // toPlainString avoids exponent notation, so the digit counts below see every integer
        // digit; removing the minus sign gives negative values the same limits.
        String inputValueStr = inputValue.toPlainString();
        String replacedStr = inputValueStr.replace("-", "");
        int maxIntLen = TAX_INV_MAX_INT_LEN;
        if (isAllEle) {
            maxIntLen = ALL_ELE_MAX_INT_LEN;
        }
        // 不含有小数点，且长度超过最大整数长度，直接抛出异常
        if (!inputValueStr.contains(".") && replacedStr.length() > maxIntLen) {
            throw new KDBizException(String.format(ResManager.loadKDString("%1$s[%2$s]\u6574\u6570\u4f4d\u8d85\u957f,\u6574\u6570\u4f4d\u6700\u591a%3$s\u4f4d",
                    "PriceHelper_1", "imc-sim-common", new Object[]{}), name, inputValue,maxIntLen));
        }
        // Splitting the unsigned text on the point puts the integer digits in element 0 and any
        // fraction in element 1.
        String[] array = replacedStr.split("\\.");
        // Also rejects an over-long integer part on values that carry a fraction.
        if (array[0].length() > maxIntLen) {
            throw new KDBizException(String.format(ResManager.loadKDString("%1$s[%2$s]\u6574\u6570\u4f4d\u8d85\u957f,\u6574\u6570\u4f4d\u6700\u591a%3$s\u4f4d",
                    "PriceHelper_1", "imc-sim-common", new Object[]{}), name, inputValue,maxIntLen));
        }
        if (array.length > 1) {
            int firstLength = array[0].length();
            int maxLen = isAllEle ? ALL_E_MAX_LEN : TAX_INV_MAX_LEN;
            // Keeps as many decimals as fit the total length. For example, 123.456789012345678
            // without the flag gets scale 16-3-1=12 and rounds HALF_UP to 123.456789012346,
            // exactly 16 characters.
            return inputValue.setScale(maxLen - firstLength - 1, RoundingMode.HALF_UP).stripTrailingZeros();
        }
        // Whole numbers pass through unrounded. stripTrailingZeros can leave a negative scale, so
        // 100 becomes 1E+2, and callers wanting digits should use toPlainString, as getStrValue
        // does.
        return inputValue.stripTrailingZeros();
    }

    public static BigDecimal getValue(BigDecimal inputValue,boolean isAllEle) {
        // Passes an empty name, so any thrown message carries no field name.
        return getValue(inputValue, "", isAllEle);
    }
    /**
     * 字符串形式的数值按长度限制处理
     * @return String
     */
    @SdkDeprecated
    public static String getStrValue(String inputValue,String name, boolean isAllEle) {
        // Blank input is returned unchanged rather than converted to a number.
        if (StringUtils.isBlank(inputValue)) {
            return inputValue;
        }
        //非数字的传空
        if (!BigDecimalUtil.isNumber(inputValue)) {
            // Text that BigDecimalUtil.isNumber rejects becomes an empty string instead of raising
            // an exception.
            return "";
        }
        // toPlainString keeps a whole number such as 100 from printing as 1E+2 after getValue
        // strips its zeros.
        return getValue(new BigDecimal(inputValue),name,isAllEle).toPlainString();
    }


    /**
     * 计算含税单价
     *
     * @param unitPrice
     * @param taxRate
     * @param isAllEle  是否全电
     * @return
     */
    public static BigDecimal calTaxUnitPrice(BigDecimal unitPrice, BigDecimal taxRate, boolean isAllEle) {
        // A null or zero unit price returns zero without applying the tax rate.
        if (MathUtils.isNullOrZero(unitPrice)) {
            return BigDecimal.ZERO;
        }
        // A missing tax rate counts as zero, so the result is just the unit price after length
        // limiting.
        if (null == taxRate) {
            taxRate = BigDecimal.ZERO;
        }

        // Fixing the scale at 28 bounds the product before getValue trims it to the length limit;
        // for example, 100 at 0.13 becomes 113 with 28 zero decimals and then 113.
        BigDecimal taxPrice = unitPrice.multiply(BigDecimal.ONE.add(taxRate)).setScale(28, BigDecimal.ROUND_HALF_UP);

        return getValue(taxPrice, "\u542b\u7a0e\u5355\u4ef7", isAllEle);
    }

    /**
     * Validates without rounding. priceValue must be non-null, and a value whose integer part or
     * unsigned text is over the limit throws KDBizException instead of being trimmed as in
     * getValue.
     */
    public static void checkPriceLegal(BigDecimal priceValue, String name, boolean isEle) {

        String inputValueStr = priceValue.toPlainString();
        String replacedStr = inputValueStr.replace("-", "");
        int maxIntLen = TAX_INV_MAX_INT_LEN;
        if (isEle) {
            maxIntLen = ALL_ELE_MAX_INT_LEN;
        }
        int totalLen = TAX_INV_MAX_LEN;
        if (isEle) {
            totalLen = ALL_E_MAX_LEN;
        }
        // 不含有小数点，且长度超过最大整数长度，直接抛出异常
        if (!inputValueStr.contains(".") && replacedStr.length() > maxIntLen) {
            throw new KDBizException(String.format(ResManager.loadKDString("%1$s[%2$s]\u6574\u6570\u4f4d\u8d85\u957f,\u6574\u6570\u4f4d\u6700\u591a%3$s\u4f4d",
                    "PriceHelper_1", "imc-sim-common", new Object[]{}), name, priceValue,maxIntLen));
        }
        String[] array = replacedStr.split("\\.");
        if (array[0].length() > maxIntLen) {
            throw new KDBizException(String.format(ResManager.loadKDString("%1$s[%2$s]\u6574\u6570\u4f4d\u8d85\u957f,\u6574\u6570\u4f4d\u6700\u591a%3$s\u4f4d",
                    "PriceHelper_1", "imc-sim-common", new Object[]{}), name, priceValue,maxIntLen));
        }
        // The length counts the point but not the minus sign. For example, 123.4567890123456 is 17
        // characters: it fails the limit of 16 without the flag and passes the limit of 25 with
        // it.
        if (replacedStr.length() > totalLen) {
            throw new KDBizException(String.format(ResManager.loadKDString("%1$s[%2$s]\u7684\u957f\u5ea6\u8d85\u8fc7\u9650\u5236%3$s\u4f4d\uff08\u4e0d\u5305\u542b\u8d1f\u53f7\uff0c\u5305\u542b\u5c0f\u6570\u70b9\uff09",
                    "PriceHelper_3", "imc-sim-common", new Object[]{}), name, priceValue,totalLen));
        }
    }

    /**
     * 获取上限整数位个数 + 小数点 =蓝字(16)，全电（25）
     *
     * @param isAllEle
     * @return
     */
    public static int getMaxPriceAllLen(boolean isAllEle) {
        if (isAllEle) {
            return ALL_E_MAX_LEN;
        }
        return TAX_INV_MAX_LEN;
    }

    /**
     * Each item's unitprice and taxunitprice is rewritten in place; a BigDecimal becomes a plain
     * string without trailing zeros, such as 12.5000 to 12.5, and any other value is put back
     * unchanged. Every element must be a JSONObject with an items array of JSONObjects, as the
     * casts and loop require.
     */
    public static void convertPrice2Str(JSONArray invoiceList) {
        for (Object o : invoiceList) {
            JSONObject json = (JSONObject) o;
            JSONArray jsonArray = json.getJSONArray("items");
            for (Object item : jsonArray) {
                JSONObject itemJson = (JSONObject) item;
                Object unitPrice = itemJson.get("unitprice");
                if (unitPrice instanceof BigDecimal) {
                    // Stripping and then taking toPlainString keeps a value such as 100 from
                    // turning into 1E+2.
                    unitPrice = ((BigDecimal) unitPrice).stripTrailingZeros().toPlainString();
                }
                Object taxUnitPrice = itemJson.get("taxunitprice");
                if (taxUnitPrice instanceof BigDecimal) {
                    taxUnitPrice = ((BigDecimal) taxUnitPrice).stripTrailingZeros().toPlainString();
                }
                itemJson.put("unitprice", unitPrice);
                itemJson.put("taxunitprice", taxUnitPrice);
            }
        }
    }

    /**
     * Applies the same rewrite to bill maps whose items sit under sim_original_bill_item. A bill
     * without that key is skipped, and the unchecked cast means its elements must be maps.
     */
    public static void convertMapPrice2Str(List<Map<String, Object>> positiveBillMapList) {
        for (Map<String, Object> stringObjectMap : positiveBillMapList) {
            List<Map<String, Object>> items = (List<Map<String, Object>>) stringObjectMap.get("sim_original_bill_item");
            if(null != items) {
                for (Map<String, Object> item : items) {
                    Object unitPrice = item.get("unitprice");
                    if (unitPrice instanceof BigDecimal) {
                        unitPrice = ((BigDecimal) unitPrice).stripTrailingZeros().toPlainString();
                    }
                    Object taxUnitPrice = item.get("taxunitprice");
                    if (taxUnitPrice instanceof BigDecimal) {
                        taxUnitPrice = ((BigDecimal) taxUnitPrice).stripTrailingZeros().toPlainString();
                    }
                    item.put("unitprice", unitPrice);
                    item.put("taxunitprice", taxUnitPrice);
                }
            }
        }
    }

    /**
     * Applies the same rewrite to invoice maps keyed by items; an invoice with no items entry is
     * skipped.
     */
    public static void convertInvoicePrice2Str(List<Map<String, Object>> invoiceListMap) {
        for (Map<String, Object> invMap : invoiceListMap) {
            Object items = invMap.get("items");
            if(null != items){
                List<Map<String, Object>> itemLists = (List<Map<String, Object>>) items;
                for (Map<String, Object> itemMap : itemLists) {
                    Object price = itemMap.get("unitprice");
                    if(price instanceof BigDecimal){
                        price = ((BigDecimal) price).stripTrailingZeros().toPlainString();
                    }
                    itemMap.put("unitprice",price);
                    Object taxPrice = itemMap.get("taxunitprice");
                    if(taxPrice instanceof BigDecimal){
                        taxPrice = ((BigDecimal) taxPrice).stripTrailingZeros().toPlainString();
                    }
                    itemMap.put("taxunitprice",taxPrice);
                }
            }
        }
    }
}
