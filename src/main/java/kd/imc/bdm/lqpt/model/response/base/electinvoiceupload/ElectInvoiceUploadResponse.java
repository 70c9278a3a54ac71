/*
 * Holds the one value read from the upload reply's data object, the sllsh string.
 * LqptService.request fills it in.
 */
package kd.imc.bdm.lqpt.model.response.base.electinvoiceupload;

/**
 * 乐企发票上传响应
 */
public class ElectInvoiceUploadResponse {

    private String sllsh; // 受理流水号

    public String getSllsh() {
        return sllsh;
    }

    public void setSllsh(String sllsh) {
        this.sllsh = sllsh;
    }
}
