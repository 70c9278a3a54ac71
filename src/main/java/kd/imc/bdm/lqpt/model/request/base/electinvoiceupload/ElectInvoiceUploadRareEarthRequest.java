package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

/**
 * 乐企发票上传请求：稀土
 */
public class ElectInvoiceUploadRareEarthRequest extends ElectInvoiceUploadRequest {
}
