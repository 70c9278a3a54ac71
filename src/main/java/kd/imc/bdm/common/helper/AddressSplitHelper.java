/*
 * Splits one combined string into a leading text part and a trailing number part. One anchored
 * regex handles phone numbers and another handles bank accounts, and both public methods delegate
 * to split.
 */
package kd.imc.bdm.common.helper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 拆分票面上合在一起的"地址 电话"、"开户行 账号"
 */
public class AddressSplitHelper {

    /** 末尾的电话：数字结尾，可含 - 和括号，至少7位 */
    private static final Pattern TEL = Pattern.compile("^(.*?)[\\s,，;；]*(\\+?[0-9(（][0-9\\-()（）]{5,}[0-9])$");

    /** 末尾的银行账号：数字，可含 - 和空格，至少5位 */
    private static final Pattern ACCOUNT = Pattern.compile("^(.*?)[\\s,，;；]*([0-9][0-9\\- ]{3,}[0-9])$");

    /**
     * 地址电话拆分，key 为地址，value 为电话；末尾没有电话时整串为地址
     */
    public static Pair<String, String> splitAddressAndTel(String addressAndTel) {
        return split(addressAndTel, TEL);
    }

    /**
     * 开户行账号拆分，key 为开户行名称，value 为账号；末尾没有账号时整串为开户行
     */
    public static Pair<String, String> splitBankAndName(String bankAndAccount) {
        return split(bankAndAccount, ACCOUNT);
    }

    private static Pair<String, String> split(String value, Pattern tail) {
        if (StringUtils.isBlank(value)) {
            return Pair.of(StringUtils.defaultString(value), "");
        }
        String text = value.trim();
        // matches() requires the whole trimmed string to fit, and the lazy first group plus the
        // separator class keep spaces, commas or semicolons out of both parts. Example: "Head
        // office 12345678" gives "Head office" and "12345678", while text with no trailing number
        // returns whole with "".
        Matcher matcher = tail.matcher(text);
        if (!matcher.matches()) {
            return Pair.of(text, "");
        }
        return Pair.of(matcher.group(1).trim(), matcher.group(2).trim());
    }
}
