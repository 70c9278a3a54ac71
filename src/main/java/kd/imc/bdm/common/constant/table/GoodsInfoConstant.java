/*
 * Generates goods code serials and gives the units allowed for oil and vehicle goods.
 */
package kd.imc.bdm.common.constant.table;

import java.util.UUID;

/**
 * 商品信息（bdm_goods_info）常量
 */
public class GoodsInfoConstant {

    private static final String[] OIL_UNIT = {"吨", "升"};
    private static final String[] VEHICLE_UNIT = {"辆"};

    /**
     * 商品编码流水号
     */
    public static String getID() {
        // A random UUID with its hyphens removed, which leaves 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 成品油允许的计量单位
     */
    public static String[] getOilUnit() {
        // A copy is returned, so a caller who changes it leaves the shared array untouched.
        return OIL_UNIT.clone();
    }

    /**
     * 机动车允许的计量单位
     */
    public static String[] getVehicleUnit() {
        return VEHICLE_UNIT.clone();
    }
}
