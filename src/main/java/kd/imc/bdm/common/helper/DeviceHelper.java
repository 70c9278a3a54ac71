/*
 * Maps an equipment type code to a yes-or-no device capability; any other code, including null,
 * gives false.
 */
package kd.imc.bdm.common.helper;

/**
 * 税控设备特性
 */
public class DeviceHelper {

    /**
     * 是否开具 OFD 版式电子发票的设备：税务UKey（2）及乐影税务UKey服务器（11）
     */
    public static boolean isOfdDevice(String equipmentType) {
        return "2".equals(equipmentType) || "11".equals(equipmentType);
    }
}
