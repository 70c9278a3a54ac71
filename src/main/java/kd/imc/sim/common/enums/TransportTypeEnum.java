/*
 * Lists transport types, each with a code and a label bridge, and converts between code and label.
 * getByCode is the base lookup that getDescByCode wraps, while getCodeByDesc and
 * getTransportDescList work on labels loaded at call time.
 */
package kd.imc.sim.common.enums;

import java.util.ArrayList;
import java.util.List;

import kd.imc.bdm.common.constant.MultiLangEnumBridge;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * 交通工具类型枚举
 *
 */
public enum TransportTypeEnum {

    FLIGHT("1",new MultiLangEnumBridge("飞机","TransportTypeEnum_0","imc-sim-common")),
    TRAIN("2",new MultiLangEnumBridge("火车","TransportTypeEnum_1","imc-sim-common")),
    LONG_DISTANCE_CAR("3",new MultiLangEnumBridge("长途汽车","TransportTypeEnum_2","imc-sim-common")),
    PUBLIC_TRANSPORTATION("4",new MultiLangEnumBridge("公共交通","TransportTypeEnum_3","imc-sim-common")),
    TAXI("5",new MultiLangEnumBridge("出租车","TransportTypeEnum_4","imc-sim-common")),
    CAR("6",new MultiLangEnumBridge("汽车","TransportTypeEnum_5","imc-sim-common")),
    SHIP("7",new MultiLangEnumBridge("船舶","TransportTypeEnum_6","imc-sim-common")),
    /**
     * OTHER uses code "9" and no constant has "8", so getByCode("8") returns null.
     */
    OTHER("9",new MultiLangEnumBridge("其他","TransportTypeEnum_7","imc-sim-common"));

    private final String code;
    private final MultiLangEnumBridge bridge;

    TransportTypeEnum(String code, MultiLangEnumBridge bridge){
        this.code = code;
        this.bridge = bridge;
    }

    public String getCode() {
        return code;
    }

    @SdkDeprecated
    public  String getDesc(){
        return this.bridge.loadKDString();
    }

    public static TransportTypeEnum getByCode(String code){
        // Null or empty code returns null before any scan.
        if(StringUtils.isEmpty(code)){
            return null;
        }
        for(TransportTypeEnum value : TransportTypeEnum.values()){
            // Linear scan in declaration order; the codes are distinct, so at most one constant
            // matches.
            if(value.getCode().equals(code)){
                return value;
            }
        }
        return null;
    }

    @SdkDeprecated
    public static String getCodeByDesc(String desc){
        if(StringUtils.isEmpty(desc)){
            return null;
        }
        for(TransportTypeEnum value : TransportTypeEnum.values()){
            // Exact comparison against the label as loaded now, so a desc is found only in the
            // exact form getDesc returns; otherwise the method returns null.
            if(value.getDesc().equals(desc)){
                return value.getCode();
            }
        }
        return null;
    }

    @SdkDeprecated
    public static List<String> getTransportDescList(){
        // Labels come back in declaration order, one per constant, eight in all.
        List<String> list = new ArrayList<>(8);
        for(TransportTypeEnum transportTypeEnum : TransportTypeEnum.values()){
            list.add(transportTypeEnum.getDesc());
        }
        return list;
    }

    public static String getDescByCode(String code) {
        TransportTypeEnum value = getByCode(code);
        // Unlike getByCode, an unknown or empty code yields an empty string instead of null, e.g.
        // "5" gives the TAXI label and "0" gives "".
        return value != null ? value.bridge.loadKDString() : "";
    }
}
