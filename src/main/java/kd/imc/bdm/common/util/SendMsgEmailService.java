/*
 * Builds an invoice delivery request carrying the buyer's phone and email, the invoice details and
 * the PDF file name, and sends it through SendMsg2Imac. A request with neither phone nor email is
 * not sent, and a failed response is only logged.
 */
package kd.imc.bdm.common.util;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.model.MsgRequest;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.message.send.SendMsg2Imac;

import org.apache.commons.lang3.StringUtils;

/**
 * 发票交付：通过消息服务向购方发送短信、邮件（消息类型 sendMultiMsg）
 */
public class SendMsgEmailService {

    private static final Log log = LogFactory.getLog(SendMsgEmailService.class);

    /**
     * 发票文件名：发票代码_发票号码（无代码时为发票号码）加后缀
     */
    public static String getFileName(DynamicObject invoice, String suffix) {
        String invoiceCode = invoice.getString("invoicecode");
        String invoiceNo = invoice.getString("invoiceno");
        // For example, code 1234567890, number 00012345 and suffix .pdf give
        // 1234567890_00012345.pdf; a blank code gives 00012345.pdf.
        return (StringUtils.isBlank(invoiceCode) ? invoiceNo : invoiceCode + "_" + invoiceNo) + suffix;
    }

    public static void sendMultiMsgJson(DynamicObject invoice, String phone, String email) {
        // Delegates with a null sendType.
        sendMultiMsgJson(invoice, phone, email, null);
    }

    /**
     * @param sendType 发送方式，1 为短信静默时单独发送邮件
     */
    public static void sendMultiMsgJson(DynamicObject invoice, String phone, String email, String sendType) {
        // With nothing to deliver to, no request is built and nothing is logged.
        if (StringUtils.isBlank(phone) && StringUtils.isBlank(email)) {
            return;
        }
        JSONObject data = new JSONObject();
        data.put("phone", phone);
        data.put("email", email);
        data.put("sendType", sendType);
        data.put("orderno", invoice.getString("orderno"));
        data.put("invoicecode", invoice.getString("invoicecode"));
        data.put("invoiceno", invoice.getString("invoiceno"));
        data.put("invoicetype", invoice.getString("invoicetype"));
        data.put("issuetime", invoice.getString("issuetime"));
        data.put("salername", invoice.getString("salername"));
        data.put("buyername", invoice.getString("buyername"));
        data.put("totalamount", invoice.getBigDecimal("totalamount"));
        data.put("fileurl", invoice.getString("fileurl"));
        // The attachment name here always uses the .pdf suffix, built by getFileName.
        data.put("filename", getFileName(invoice, ".pdf"));
        MsgRequest request = new MsgRequest();
        request.setMsgType("sendMultiMsg");
        request.setIdentifytype("invoiceDelivery");
        request.setReqData(data);
        MsgResponse response = SendMsg2Imac.send(request, "/kapi/app/imasm/imacWebService?access_token=");
        // Any error code other than success is logged with the invoice number. No exception is
        // thrown, so the caller cannot tell that the send failed.
        if (!ErrorType.SUCCESS.getCode().equals(response.getErrorCode())) {
            log.error(String.format("发票%s发送短信邮件失败：%s", invoice.getString("invoiceno"), response.getErrorMsg()));
        }
    }
}
