/*
 * Extends ElectInvoiceUploadRequest with bdcjyzltdys, a list of ElectInvoiceUploadEstateLease
 * entries that is stored and returned as given, with no copy, null check or size rule.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

import java.util.List;

import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElectInvoiceUploadEstateLease;

/**
 * 乐企发票上传请求：不动产经营租赁
 */
public class ElectInvoiceUploadEstateLeaseRequest extends ElectInvoiceUploadRequest {

    private List<ElectInvoiceUploadEstateLease> bdcjyzltdys; // 不动产经营租赁特定要素

    public List<ElectInvoiceUploadEstateLease> getBdcjyzltdys() {
        return bdcjyzltdys;
    }

    public void setBdcjyzltdys(List<ElectInvoiceUploadEstateLease> bdcjyzltdys) {
        this.bdcjyzltdys = bdcjyzltdys;
    }
}
