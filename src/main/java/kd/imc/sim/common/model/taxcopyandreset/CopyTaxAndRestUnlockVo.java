/*
 * Carries one request to copy tax and reset or unlock, identifying the return record or the device
 * and organisation it applies to. It is a plain bean with no logic.
 */
package kd.imc.sim.common.model.taxcopyandreset;

/**
 * 抄税清卡请求
 */
public class CopyTaxAndRestUnlockVo {

    /**
     * A Long wrapper, so null (not set) is distinct from the sentinel value described beside it.
     */
    private Long copyTaxReturnId; // 抄报税记录id，-999999999 按设备和组织查找
    /**
     * Device number and type identify the tax device when the record is looked up by device rather
     * than by id.
     */
    private String deviceNo;
    private String deviceType;
    /**
     * Organisation, enterprise info and equipment are all held as String ids, unlike
     * copyTaxReturnId.
     */
    private String orgId;
    private String epInfoId;
    private String equipmentId;
    /**
     * The property name follows the getter and setter spelling, so JSON or bean mapping uses
     * equpmentStatus exactly as written.
     */
    private String equpmentStatus;

    public Long getCopyTaxReturnId() {
        return copyTaxReturnId;
    }

    public void setCopyTaxReturnId(Long copyTaxReturnId) {
        this.copyTaxReturnId = copyTaxReturnId;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getEpInfoId() {
        return epInfoId;
    }

    public void setEpInfoId(String epInfoId) {
        this.epInfoId = epInfoId;
    }

    public String getEquipmentId() {
        return equipmentId;
    }

    public void setEquipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
    }

    public String getEqupmentStatus() {
        return equpmentStatus;
    }

    public void setEqupmentStatus(String equpmentStatus) {
        this.equpmentStatus = equpmentStatus;
    }
}
