/*
 * Holds the identity data of the natural-person buyer and seller for a used-car fully digital
 * invoice. The seller fields mirror the buyer fields one to one, with a seller prefix. All six are
 * plain text, and none carries an annotation.
 */
package kd.imc.sim.common.dto.allele.issue;

/**
 * 二手车信息
 */
public class AllEleUsedCarRequestDTO {

    private String personalNationality; // 购买方自然人国籍
    /**
     * Type and card are separate strings, and nothing here checks one against the other.
     */
    private String personalIdType;
    private String personalIdCard;
    /**
     * Seller nationality, type and card follow the same layout as the buyer's three fields above.
     */
    private String sellerPersonalNationality; // 销售方自然人国籍
    private String sellerPersonalIdType;
    private String sellerPersonalIdCard;

    public String getPersonalNationality() {
        return personalNationality;
    }

    public void setPersonalNationality(String personalNationality) {
        this.personalNationality = personalNationality;
    }

    public String getPersonalIdType() {
        return personalIdType;
    }

    public void setPersonalIdType(String personalIdType) {
        this.personalIdType = personalIdType;
    }

    public String getPersonalIdCard() {
        return personalIdCard;
    }

    public void setPersonalIdCard(String personalIdCard) {
        this.personalIdCard = personalIdCard;
    }

    public String getSellerPersonalNationality() {
        return sellerPersonalNationality;
    }

    public void setSellerPersonalNationality(String sellerPersonalNationality) {
        this.sellerPersonalNationality = sellerPersonalNationality;
    }

    public String getSellerPersonalIdType() {
        return sellerPersonalIdType;
    }

    public void setSellerPersonalIdType(String sellerPersonalIdType) {
        this.sellerPersonalIdType = sellerPersonalIdType;
    }

    public String getSellerPersonalIdCard() {
        return sellerPersonalIdCard;
    }

    public void setSellerPersonalIdCard(String sellerPersonalIdCard) {
        this.sellerPersonalIdCard = sellerPersonalIdCard;
    }
}
