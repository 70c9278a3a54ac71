/*
 * Pairs each seat or cabin class for flights, trains and ships with a transport code and two label
 * bridges, one for the seat name and one for the transport, and lists seat names by transport. The
 * codes "1", "2" and "7" match the codes TransportTypeEnum gives FLIGHT, TRAIN and SHIP, so a
 * transport code selects the seat classes of that transport. Labels are produced by loadKDString
 * at each getter call rather than stored as strings.
 */
package kd.imc.sim.common.enums;

import com.google.common.collect.Lists;

import java.util.List;

import kd.imc.bdm.common.constant.MultiLangEnumBridge;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * <p> 舱等枚举
 */
public enum SeatClassTypeEnum {


    //飞机

    FLIGHT_ECONOMY_CLASS(new MultiLangEnumBridge("经济舱", SeatClassTypeEnum.class.getSimpleName() + "_0", "imc-sim-common"), "1", new MultiLangEnumBridge("飞机", SeatClassTypeEnum.class.getSimpleName() + "_1", "imc-sim-common")),
    FLIGHT_FIRST_CLASS(new MultiLangEnumBridge("头等舱", SeatClassTypeEnum.class.getSimpleName() + "_2", "imc-sim-common"), "1", new MultiLangEnumBridge("飞机", SeatClassTypeEnum.class.getSimpleName() + "_1", "imc-sim-common")),
    FLIGHT_BUS_CLASS(new MultiLangEnumBridge("公务舱", SeatClassTypeEnum.class.getSimpleName() + "_3", "imc-sim-common"), "1", new MultiLangEnumBridge("飞机", SeatClassTypeEnum.class.getSimpleName() + "_1", "imc-sim-common")),

    //火车

    TRAIN_ONE_CLASS(new MultiLangEnumBridge("一等座", SeatClassTypeEnum.class.getSimpleName() + "_4", "imc-sim-common"), "2", new MultiLangEnumBridge("火车", SeatClassTypeEnum.class.getSimpleName() + "_5", "imc-sim-common")),
    /**
     * Every train constant reuses the description key suffix _5, as flight constants reuse _1 and
     * ship constants _10, so constants of one transport share one description label.
     */
    TRAIN_TWO_CLASS(new MultiLangEnumBridge("二等座", SeatClassTypeEnum.class.getSimpleName() + "_6", "imc-sim-common"), "2", new MultiLangEnumBridge("火车", SeatClassTypeEnum.class.getSimpleName() + "_5", "imc-sim-common")),
    TRAIN_SOFT_CLASS(new MultiLangEnumBridge("软席（软座、软卧）", SeatClassTypeEnum.class.getSimpleName() + "_7", "imc-sim-common"), "2", new MultiLangEnumBridge("火车", SeatClassTypeEnum.class.getSimpleName() + "_5", "imc-sim-common")),
    TRAIN_HARD_CLASS(new MultiLangEnumBridge("硬席（硬座、硬卧）", SeatClassTypeEnum.class.getSimpleName() + "_8", "imc-sim-common"), "2", new MultiLangEnumBridge("火车", SeatClassTypeEnum.class.getSimpleName() + "_5", "imc-sim-common")),

    //轮船
    SHIP_ONE_CLASS(new MultiLangEnumBridge("一等舱", SeatClassTypeEnum.class.getSimpleName() + "_9", "imc-sim-common"), "7", new MultiLangEnumBridge("船舶", SeatClassTypeEnum.class.getSimpleName() + "_10", "imc-sim-common")),
    SHIP_TWO_CLASS(new MultiLangEnumBridge("二等舱", SeatClassTypeEnum.class.getSimpleName() + "_11", "imc-sim-common"), "7", new MultiLangEnumBridge("船舶", SeatClassTypeEnum.class.getSimpleName() + "_10", "imc-sim-common")),
    SHIP_THREE_CLASS(new MultiLangEnumBridge("三等舱", SeatClassTypeEnum.class.getSimpleName() + "_12", "imc-sim-common"), "7", new MultiLangEnumBridge("船舶", SeatClassTypeEnum.class.getSimpleName() + "_10", "imc-sim-common"));

    /**
     * Argument order is name, code, description, unlike TransportTypeEnum, whose constructor takes
     * the code first.
     */
    SeatClassTypeEnum(MultiLangEnumBridge bridgeName, String code, MultiLangEnumBridge bridgeDesc) {
        this.bridgeName = bridgeName;
        this.code = code;
        this.bridgeDesc = bridgeDesc;
    }

    /**
     * Seat label bridge; its key is the simple class name plus a suffix, e.g. SeatClassTypeEnum_4
     * for TRAIN_ONE_CLASS.
     */
    private final MultiLangEnumBridge bridgeName;
    /**
     * Transport code; it is not unique, since three or four constants share each value.
     */
    private final String code;
    private final MultiLangEnumBridge bridgeDesc;

    public String getName() {
        return this.bridgeName.loadKDString();
    }

    public String getCode() {
        return this.code;
    }

    public String getDesc() {
        return this.bridgeDesc.loadKDString();
    }

    @SdkDeprecated
    public static List<String> getSeatClassNameByDesc(String desc) {
        List<String> list = Lists.newArrayListWithCapacity(8);
        // Null or empty desc returns null rather than an empty list, so callers must handle both
        // results.
        if (StringUtils.isEmpty(desc)) {
            return null;
        }
        for (SeatClassTypeEnum seatClassTypeEnum : SeatClassTypeEnum.values()) {
            // Exact String.equals against the label loaded now, with no trimming; a desc that
            // matches no label leaves the list empty.
            if (desc.equals(seatClassTypeEnum.getDesc())) {
                list.add(seatClassTypeEnum.getName());
            }
        }
        return list;
    }

    public static List<String> getSeatClassNameByCode(String code) {
        List<String> list = Lists.newArrayListWithCapacity(8);
        // Null or empty code returns null, while a code that matches nothing returns an empty
        // list.
        if (StringUtils.isEmpty(code)) {
            return null;
        }
        for (SeatClassTypeEnum seatClassTypeEnum : SeatClassTypeEnum.values()) {
            // Example: code "2" collects the four train seat names in declaration order, while
            // code "3", which no constant here uses, returns an empty list.
            if (code.equals(seatClassTypeEnum.getCode())) {
                list.add(seatClassTypeEnum.getName());
            }
        }
        return list;
    }
}
