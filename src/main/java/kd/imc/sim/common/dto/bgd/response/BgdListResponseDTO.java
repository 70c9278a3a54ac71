/*
 * Carries one row of a list result as thirteen String fields, each with a getter and setter, and
 * no annotations or logic. iedate, ddate and updateTime are held as text, so their values pass
 * through unparsed. Three coded fields (supvModeCdde, cusDecStatus, customMaster) each have a Name
 * companion that is set separately, and nothing keeps a code and its name in step.
 */
package kd.imc.sim.common.dto.bgd.response;

public class BgdListResponseDTO {

    /**
     * Every field starts null, and no field is required, trimmed or checked by the setters.
     */
    private String id;
    private String cusCiqNo;
    private String preEntryId;
    private String entryId;
    private String iedate;
    private String ddate;
    /**
     * The field is spelled supvModeCdde, and its accessors follow that spelling (getSupvModeCdde,
     * setSupvModeCdde). Anything that looks the property up by name must use that exact spelling.
     */
    private String supvModeCdde;
    private String supvModeCddeName;
    private String cusDecStatus;
    private String cusDecStatusName;
    private String customMaster;
    private String customMasterName;
    private String updateTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCusCiqNo() {
        return cusCiqNo;
    }

    public void setCusCiqNo(String cusCiqNo) {
        this.cusCiqNo = cusCiqNo;
    }

    public String getPreEntryId() {
        return preEntryId;
    }

    public void setPreEntryId(String preEntryId) {
        this.preEntryId = preEntryId;
    }

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }

    public String getIedate() {
        return iedate;
    }

    public void setIedate(String iedate) {
        this.iedate = iedate;
    }

    public String getDdate() {
        return ddate;
    }

    public void setDdate(String ddate) {
        this.ddate = ddate;
    }

    public String getSupvModeCdde() {
        return supvModeCdde;
    }

    public void setSupvModeCdde(String supvModeCdde) {
        this.supvModeCdde = supvModeCdde;
    }

    public String getCusDecStatus() {
        return cusDecStatus;
    }

    public void setCusDecStatus(String cusDecStatus) {
        this.cusDecStatus = cusDecStatus;
    }

    public String getCusDecStatusName() {
        return cusDecStatusName;
    }

    public void setCusDecStatusName(String cusDecStatusName) {
        this.cusDecStatusName = cusDecStatusName;
    }

    public String getCustomMaster() {
        return customMaster;
    }

    public void setCustomMaster(String customMaster) {
        this.customMaster = customMaster;
    }

    public String getCustomMasterName() {
        return customMasterName;
    }

    public void setCustomMasterName(String customMasterName) {
        this.customMasterName = customMasterName;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * The accessors for supvModeCddeName are declared last, apart from those for supvModeCdde. The
     * name is stored independently and is not derived from the code.
     */
    public String getSupvModeCddeName() {
        return supvModeCddeName;
    }

    public void setSupvModeCddeName(String supvModeCddeName) {
        this.supvModeCddeName = supvModeCddeName;
    }
}
