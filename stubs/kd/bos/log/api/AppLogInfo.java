// Part of the platform stand-in (kd.bos): one entry of the application's operation log.
package kd.bos.log.api;

/**
 * Holds only five fields; unlike the platform class, opDescription and bizObjID have no getters.
 */
public class AppLogInfo {

    private String opName;
    private String opDescription;
    private Long orgID;
    private String bizAppID;
    private String bizObjID;

    public String getOpName() {
        return opName;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    public void setOpDescription(String opDescription) {
        this.opDescription = opDescription;
    }

    public Long getOrgID() {
        return orgID;
    }

    public void setOrgID(Long orgID) {
        this.orgID = orgID;
    }

    public String getBizAppID() {
        return bizAppID;
    }

    public void setBizAppID(String bizAppID) {
        this.bizAppID = bizAppID;
    }

    public void setBizObjID(String bizObjID) {
        this.bizObjID = bizObjID;
    }

    @Override
    public String toString() {
        return opName + ": " + opDescription + " [" + bizAppID + "/" + bizObjID + ", org " + orgID + "]";
    }
}
