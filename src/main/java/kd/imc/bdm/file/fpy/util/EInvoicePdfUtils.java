/*
 * Formats nullable amounts for the invoice layout: 12.500 becomes 12.50, 100 (stripped to 1E+2)
 * becomes 100.00, 3.14159 stays unchanged, and null becomes "".
 */
package kd.imc.bdm.file.fpy.util;

import java.math.BigDecimal;

/**
 * 数电票版式文件工具
 */
public class EInvoicePdfUtils {

    /**
     * 金额/单价的展示文本：去掉末尾的 0，至少保留两位小数；空值为空串
     */
    public static String getPriceWithScale(BigDecimal price) {
        if (price == null) {
            return "";
        }
        BigDecimal value = price.stripTrailingZeros();
        if (value.scale() < 2) {
            value = value.setScale(2);
        }
        return value.toPlainString();
    }
}
