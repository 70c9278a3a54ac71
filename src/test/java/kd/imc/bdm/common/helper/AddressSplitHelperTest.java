/*
 * Tests how AddressSplitHelper splits a combined address-and-phone or bank-and-account string into
 * a Pair of text and trailing number.
 */
package kd.imc.bdm.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;

class AddressSplitHelperTest {

    @Test
    void addressAndTel() {
        // The trailing phone number is split off whether or not a space precedes it; with no
        // number the right side is empty, and null gives two empty strings.
        assertEquals(Pair.of("北京市海淀区中关村大街1号", "010-62345678"),
                AddressSplitHelper.splitAddressAndTel("北京市海淀区中关村大街1号 010-62345678"));
        assertEquals(Pair.of("深圳市南山区科技园8栋", "13800138000"),
                AddressSplitHelper.splitAddressAndTel("深圳市南山区科技园8栋13800138000"));
        assertEquals(Pair.of("上海市浦东新区世纪大道100号", ""),
                AddressSplitHelper.splitAddressAndTel("上海市浦东新区世纪大道100号"));
        assertEquals(Pair.of("", ""), AddressSplitHelper.splitAddressAndTel(null));
    }

    @Test
    void bankAndAccount() {
        // The account keeps its inner spaces, and a digit inside a bank name such as "第3支行" is not
        // taken as an account.
        assertEquals(Pair.of("中国工商银行北京海淀支行", "0200 0045 0902 1234"),
                AddressSplitHelper.splitBankAndName("中国工商银行北京海淀支行 0200 0045 0902 1234"));
        assertEquals(Pair.of("招商银行深圳分行", "755912345610801"),
                AddressSplitHelper.splitBankAndName("招商银行深圳分行755912345610801"));
        assertEquals(Pair.of("中国银行第3支行", ""), AddressSplitHelper.splitBankAndName("中国银行第3支行"));
    }
}
