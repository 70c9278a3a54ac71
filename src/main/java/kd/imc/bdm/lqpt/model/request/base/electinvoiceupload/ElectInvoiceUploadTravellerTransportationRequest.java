/*
 * Extends the base upload request with a list of traveller entries for passenger transport. Each
 * element is an ElecInvoiceUploadTravellerTransportation, and the list reaches the JSON under the
 * key cxrxxList.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

import java.util.List;

import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElecInvoiceUploadTravellerTransportation;

/**
 * 乐企发票上传请求：旅客运输服务
 */
public class ElectInvoiceUploadTravellerTransportationRequest extends ElectInvoiceUploadRequest {

    private List<ElecInvoiceUploadTravellerTransportation> cxrxxList; // 出行人信息

    public List<ElecInvoiceUploadTravellerTransportation> getCxrxxList() {
        return cxrxxList;
    }

    public void setCxrxxList(List<ElecInvoiceUploadTravellerTransportation> cxrxxList) {
        this.cxrxxList = cxrxxList;
    }
}
