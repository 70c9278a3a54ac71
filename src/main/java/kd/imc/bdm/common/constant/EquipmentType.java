/*
 * Maps tax equipment type codes "0" to "14" to localized names in a read-only map built once at
 * class load, and tells whether a code is one of 9, 10 or 11.
 */
package kd.imc.bdm.common.constant;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

/**
 * 税控设备类型（bdm_tax_equipment.equipmenttype）
 */
public class EquipmentType {

    /** 设备类型编码 -> 名称 */
    public static final Map<String, String> EQUIPMENT_MAP;

    static {
        // LinkedHashMap keeps insertion order, so iterating EQUIPMENT_MAP yields the types in
        // ascending code order.
        Map<String, String> map = new LinkedHashMap<>(16);
        map.put("0", ResManager.loadKDString("税控盘", "EquipmentType_0", "imc-bdm-common"));
        map.put("1", ResManager.loadKDString("金税盘", "EquipmentType_1", "imc-bdm-common"));
        map.put("2", ResManager.loadKDString("税务UKey", "EquipmentType_2", "imc-bdm-common"));
        map.put("3", ResManager.loadKDString("虚拟UKey", "EquipmentType_3", "imc-bdm-common"));
        map.put("4", ResManager.loadKDString("国地税主机", "EquipmentType_4", "imc-bdm-common"));
        map.put("5", ResManager.loadKDString("区块链", "EquipmentType_5", "imc-bdm-common"));
        map.put("6", ResManager.loadKDString("百望金税盘托管", "EquipmentType_6", "imc-bdm-common"));
        map.put("7", ResManager.loadKDString("百望金税盘本地", "EquipmentType_7", "imc-bdm-common"));
        map.put("8", ResManager.loadKDString("百望金税设备", "EquipmentType_8", "imc-bdm-common"));
        map.put("9", ResManager.loadKDString("乐影税控盘服务器", "EquipmentType_9", "imc-bdm-common"));
        map.put("10", ResManager.loadKDString("乐影金税盘服务器", "EquipmentType_10", "imc-bdm-common"));
        map.put("11", ResManager.loadKDString("乐影税务UKey服务器", "EquipmentType_11", "imc-bdm-common"));
        map.put("12", ResManager.loadKDString("电子税局", "EquipmentType_12", "imc-bdm-common"));
        map.put("13", ResManager.loadKDString("乐企直连", "EquipmentType_13", "imc-bdm-common"));
        map.put("14", ResManager.loadKDString("乐企联用", "EquipmentType_14", "imc-bdm-common"));
        // After wrapping, put or remove on EQUIPMENT_MAP throws UnsupportedOperationException. The
        // names are resolved once here and never reloaded.
        EQUIPMENT_MAP = Collections.unmodifiableMap(map);
    }

    /**
     * 是否乐影服务器设备（9/10/11）
     */
    public static boolean isLyServer(String equipmentType) {
        // The constants are the receivers, so a null type returns false. Only "9", "10" and "11"
        // return true; any other code, e.g. "1" or "12", returns false.
        return "9".equals(equipmentType) || "10".equals(equipmentType) || "11".equals(equipmentType);
    }
}
