/*
 * Validates buyer phone numbers and resident ID card numbers, reporting each failure as a
 * MsgException carrying the offending value.
 */
package kd.imc.bdm.common.helper;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.resource.ResManager;
import kd.imc.bdm.common.message.exception.MsgException;

/**
 * 发票购方信息校验：手机号、证件号码
 */
public class InvoiceValidHelper {

    /**
     * Whole-string match: 11 digits, starting with 1 followed by a digit from 3 to 9.
     */
    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

    private static final Pattern ID_CARD = Pattern.compile("\\d{17}[\\dXx]");

    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private static final String ID_CARD_CHECK_CODES = "10X98765432";

    /** 居民身份证 */
    private static final String RESIDENT_ID_CARD = "201";

    /** 校验手机号，多个以英文分号分隔，为空不校验 */
    public static void checkMultiMobile(String mobiles) {
        if (StringUtils.isBlank(mobiles)) {
            return;
        }
        for (String mobile : mobiles.split(";")) {
            // Each part is trimmed before matching, so spaces around ; are allowed; an empty
            // middle segment, as in a;;b, fails.
            if (!MOBILE.matcher(mobile.trim()).matches()) {
                throw new MsgException(String.format(ResManager.loadKDString("购买方手机号[%s]格式不正确",
                        "InvoiceValidHelper_0", "imc-bdm-common"), mobile));
            }
        }
    }

    /** 证件类型为居民身份证时校验18位号码及校验码 */
    public static void validateCardNoInfo(String cardType, String cardNo) {
        if (!RESIDENT_ID_CARD.equals(cardType)) {
            return;
        }
        // The pattern check runs first, so the checksum can index all 18 characters; a null number
        // also fails.
        if (cardNo == null || !ID_CARD.matcher(cardNo).matches() || !isIdCardCheckCodeRight(cardNo)) {
            throw new MsgException(String.format(ResManager.loadKDString("证件号码[%s]不是有效的居民身份证号码",
                    "InvoiceValidHelper_1", "imc-bdm-common"), cardNo));
        }
    }

    private static boolean isIdCardCheckCodeRight(String cardNo) {
        int sum = 0;
        for (int i = 0; i < ID_CARD_WEIGHTS.length; i++) {
            // Weighted sum of the first 17 digits. sum % 11 indexes the check string, e.g.
            // remainder 2 picks X, and a trailing x passes after upper-casing.
            sum += (cardNo.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
        }
        return ID_CARD_CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(cardNo.charAt(17));
    }
}
