/*
 * Covers lookups on three travel enums: card types, transport types and seat classes. Constants
 * are found by code, descriptions are found by code and back, and the seat classes of a transport
 * are listed by its code or description. An unknown or empty code gives null from getByCode-style
 * lookups but an empty string from description lookups.
 */
package kd.imc.sim.common.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * 旅客运输（E09）校验所用的证件类型、交通工具、舱等查找
 */
class TravelEnumsTest {

    @Test
    void cardTypeLookup() {
        assertEquals(TravelerCardTypeEnum.RESIDENT_IDENTIFICATION_CARD, TravelerCardTypeEnum.getByCode("201"));
        assertEquals("居民身份证", TravelerCardTypeEnum.getDescByCode("201"));
        assertEquals("208", TravelerCardTypeEnum.getCodeByDesc("外国护照"));
        assertNull(TravelerCardTypeEnum.getByCode(""));
        // 300 matches no card type, so the description is an empty string rather than null.
        assertEquals("", TravelerCardTypeEnum.getDescByCode("300"));
    }

    @Test
    void transportTypeLookup() {
        assertEquals("火车", TransportTypeEnum.getDescByCode("2"));
        assertEquals("9", TransportTypeEnum.getCodeByDesc("其他"));
        assertNull(TransportTypeEnum.getByCode("8"));
        assertEquals("", TransportTypeEnum.getDescByCode("8"));
        // Eight descriptions are listed, and code 8 is not among their codes.
        assertEquals(8, TransportTypeEnum.getTransportDescList().size());
    }

    @Test
    void seatClassesOfTransport() {
        // The train seat classes come back as a list in this order.
        assertEquals(Arrays.asList("一等座", "二等座", "软席（软座、软卧）", "硬席（硬座、硬卧）"),
                SeatClassTypeEnum.getSeatClassNameByCode(TransportTypeEnum.TRAIN.getCode()));
        assertEquals(Arrays.asList("经济舱", "头等舱", "公务舱"), SeatClassTypeEnum.getSeatClassNameByDesc("飞机"));
        // A taxi has no seat classes and gives an empty list, unlike the null returned for an
        // empty code.
        assertTrue(SeatClassTypeEnum.getSeatClassNameByCode(TransportTypeEnum.TAXI.getCode()).isEmpty());
        assertNull(SeatClassTypeEnum.getSeatClassNameByCode(""));
    }
}
