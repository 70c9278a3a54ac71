/*
 * Adds two seller fields to the base upload request for the agricultural purchase case. The upload
 * serializes the request by its runtime type, so these two fields are sent next to the inherited
 * ones.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

/**
 * 乐企发票上传请求：农产品收购
 */
public class ElectInvoiceUploadPurchaseRequest extends ElectInvoiceUploadRequest {

    private String xsfzrrbz; // 销售方自然人标志
    private String xsfzrrgjDm; // 销售方自然人国籍代码

    public String getXsfzrrbz() {
        return xsfzrrbz;
    }

    public void setXsfzrrbz(String xsfzrrbz) {
        this.xsfzrrbz = xsfzrrbz;
    }

    public String getXsfzrrgjDm() {
        return xsfzrrgjDm;
    }

    public void setXsfzrrgjDm(String xsfzrrgjDm) {
        this.xsfzrrgjDm = xsfzrrgjDm;
    }
}
