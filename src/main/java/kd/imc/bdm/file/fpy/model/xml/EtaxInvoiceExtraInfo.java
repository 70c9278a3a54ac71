/*
 * Holds one additional element for the xml file as a name, type and value triple, all strings;
 * FullDigitalEInvoiceXml keeps a list of them.
 */
package kd.imc.bdm.file.fpy.model.xml;

/**
 * xml 文件：附加要素
 */
public class EtaxInvoiceExtraInfo {

    private String extraName;
    /**
     * extraType is free text, and nothing here checks extraValue against it.
     */
    private String extraType;
    private String extraValue;

    public String getExtraName() {
        return extraName;
    }

    public void setExtraName(String extraName) {
        this.extraName = extraName;
    }

    public String getExtraType() {
        return extraType;
    }

    public void setExtraType(String extraType) {
        this.extraType = extraType;
    }

    public String getExtraValue() {
        return extraValue;
    }

    public void setExtraValue(String extraValue) {
        this.extraValue = extraValue;
    }
}
