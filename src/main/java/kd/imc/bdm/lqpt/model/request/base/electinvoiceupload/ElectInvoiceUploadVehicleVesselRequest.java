/*
 * Extends the base upload request with one vehicle-vessel tax element, held as a single object
 * rather than a list. The JSON serializer writes it as a nested object under the key dsccstdys.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElecInvoiceUploadVehicleVessel;

/**
 * 乐企发票上传请求：代收车船税
 */
public class ElectInvoiceUploadVehicleVesselRequest extends ElectInvoiceUploadRequest {

    private ElecInvoiceUploadVehicleVessel dsccstdys; // 代收车船税特定要素

    public ElecInvoiceUploadVehicleVessel getDsccstdys() {
        return dsccstdys;
    }

    public void setDsccstdys(ElecInvoiceUploadVehicleVessel dsccstdys) {
        this.dsccstdys = dsccstdys;
    }
}
