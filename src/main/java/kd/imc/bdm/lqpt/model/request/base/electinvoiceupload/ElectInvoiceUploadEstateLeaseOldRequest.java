package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

/**
 * 乐企发票上传请求：不动产经营租赁（旧版要素）
 */
public class ElectInvoiceUploadEstateLeaseOldRequest extends ElectInvoiceUploadEstateLeaseRequest {
}
