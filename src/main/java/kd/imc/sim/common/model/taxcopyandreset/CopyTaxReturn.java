/*
 * Stores one tax copy-and-return record for a device: the month the copy succeeded, the related
 * deadlines and timestamps, and the owning organisation, enterprise and equipment. It is a plain
 * bean with no behaviour.
 */
package kd.imc.sim.common.model.taxcopyandreset;

import java.util.Date;

/**
 * 抄报税记录
 */
public class CopyTaxReturn {

    /**
     * The id is a String here, while CopyTaxAndRestUnlockVo carries the record id as a Long, so
     * any code matching the two has to convert between them.
     */
    private String id;
    /**
     * Stored as yyyy-MM text rather than a Date. A month from VirtualEquipmentCopyTaxDto, which
     * uses yyyyMM, would need a hyphen inserted before it could be stored here, e.g. 202401
     * becomes 2024-01.
     */
    private String copySuccessMonth; // yyyy-MM
    /**
     * Deadlines for filing the tax return and for issuing invoices, kept as Date values.
     */
    private Date taxReturnEndDate;
    private Date invEndDate;
    /**
     * Moment the tax copy was done. The next field records when the reset and unlock happened, and
     * either may stay null if that step has not taken place.
     */
    private Date taxCopyTime;
    private Date resetAndUnlockTime;
    private String orgId;
    private String epInfoId;
    private String equipmentId;
    /**
     * Spelled to match its getter and setter, so bean mapping uses the property name
     * equpmentStatus.
     */
    private String equpmentStatus;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCopySuccessMonth() {
        return copySuccessMonth;
    }

    public void setCopySuccessMonth(String copySuccessMonth) {
        this.copySuccessMonth = copySuccessMonth;
    }

    public Date getTaxReturnEndDate() {
        return taxReturnEndDate;
    }

    public void setTaxReturnEndDate(Date taxReturnEndDate) {
        this.taxReturnEndDate = taxReturnEndDate;
    }

    public Date getInvEndDate() {
        return invEndDate;
    }

    public void setInvEndDate(Date invEndDate) {
        this.invEndDate = invEndDate;
    }

    public Date getTaxCopyTime() {
        return taxCopyTime;
    }

    public void setTaxCopyTime(Date taxCopyTime) {
        this.taxCopyTime = taxCopyTime;
    }

    public Date getResetAndUnlockTime() {
        return resetAndUnlockTime;
    }

    public void setResetAndUnlockTime(Date resetAndUnlockTime) {
        this.resetAndUnlockTime = resetAndUnlockTime;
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
