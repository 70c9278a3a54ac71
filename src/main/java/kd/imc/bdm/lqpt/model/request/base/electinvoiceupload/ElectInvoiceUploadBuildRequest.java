/*
 * Extends ElectInvoiceUploadRequest with a single jzfwtdys object of type
 * ElecInvoiceUploadBuildInfo, whereas the lease, sale and freight requests each hold lists.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElecInvoiceUploadBuildInfo;

/**
 * 乐企发票上传请求：建筑服务
 */
public class ElectInvoiceUploadBuildRequest extends ElectInvoiceUploadRequest {

    private ElecInvoiceUploadBuildInfo jzfwtdys; // 建筑服务特定要素

    public ElecInvoiceUploadBuildInfo getJzfwtdys() {
        return jzfwtdys;
    }

    public void setJzfwtdys(ElecInvoiceUploadBuildInfo jzfwtdys) {
        this.jzfwtdys = jzfwtdys;
    }
}
