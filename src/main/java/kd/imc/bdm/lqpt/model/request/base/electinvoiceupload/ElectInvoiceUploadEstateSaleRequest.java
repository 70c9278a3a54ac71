/*
 * Extends ElectInvoiceUploadRequest with the data specific to a sale: a list of
 * ElecInvoiceUploadEstateSaleNew entries, the dfgtgmbz flag string, and gtgmfList, a list of
 * ElecInvoiceUploadEstateSaleCoPurchaser entries. Each is stored and returned as given.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

import java.util.List;

import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElecInvoiceUploadEstateSaleCoPurchaser;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElecInvoiceUploadEstateSaleNew;

/**
 * 乐企发票上传请求：不动产销售
 */
public class ElectInvoiceUploadEstateSaleRequest extends ElectInvoiceUploadRequest {

    private List<ElecInvoiceUploadEstateSaleNew> bdcxstdys; // 不动产销售特定要素
    /**
     * dfgtgmbz and gtgmfList are set independently, and nothing here keeps the flag and the list
     * in step, so callers have to set both together.
     */
    private String dfgtgmbz; // 多方共同购买标志
    private List<ElecInvoiceUploadEstateSaleCoPurchaser> gtgmfList; // 共同购买方

    public List<ElecInvoiceUploadEstateSaleNew> getBdcxstdys() {
        return bdcxstdys;
    }

    public void setBdcxstdys(List<ElecInvoiceUploadEstateSaleNew> bdcxstdys) {
        this.bdcxstdys = bdcxstdys;
    }

    public String getDfgtgmbz() {
        return dfgtgmbz;
    }

    public void setDfgtgmbz(String dfgtgmbz) {
        this.dfgtgmbz = dfgtgmbz;
    }

    public List<ElecInvoiceUploadEstateSaleCoPurchaser> getGtgmfList() {
        return gtgmfList;
    }

    public void setGtgmfList(List<ElecInvoiceUploadEstateSaleCoPurchaser> gtgmfList) {
        this.gtgmfList = gtgmfList;
    }
}
