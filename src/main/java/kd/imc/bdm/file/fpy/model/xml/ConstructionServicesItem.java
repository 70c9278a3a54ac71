/*
 * Holds the construction-service section of the xml file: where the service occurred, the project
 * name, the land value-added tax project number and a cross-region flag. FullDigitalEInvoiceXml
 * holds at most one of these, unlike its list-valued real estate sections.
 */
package kd.imc.bdm.file.fpy.model.xml;

/**
 * xml 文件：建筑服务
 */
public class ConstructionServicesItem {

    private String occurredSite; // 建筑服务发生地
    private String itemName; // 建筑项目名称
    private String landValueAddedTaxProjectNumber; // 土地增值税项目编号
    /**
     * The flag is kept as a String, so its coding is whatever the caller supplies; nothing here
     * converts it to a boolean.
     */
    private String crossRegionIdentifier; // 跨地市标志

    public String getOccurredSite() {
        return occurredSite;
    }

    public void setOccurredSite(String occurredSite) {
        this.occurredSite = occurredSite;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getLandValueAddedTaxProjectNumber() {
        return landValueAddedTaxProjectNumber;
    }

    public void setLandValueAddedTaxProjectNumber(String landValueAddedTaxProjectNumber) {
        this.landValueAddedTaxProjectNumber = landValueAddedTaxProjectNumber;
    }

    public String getCrossRegionIdentifier() {
        return crossRegionIdentifier;
    }

    public void setCrossRegionIdentifier(String crossRegionIdentifier) {
        this.crossRegionIdentifier = crossRegionIdentifier;
    }
}
