/*
 * Decides, per invoice, whether buyer notifications by SMS and email go out now or are queued as
 * rows in the sim_mail_timing table for later sending. sendSmsOrEmail drives the flow. It asks
 * getMuteSMSTime, which uses isTimeInRange, whether the organization's SMS quiet period covers the
 * current time, and checks whether the push strategy asks for timed email. It then saves a queued
 * row for each delayed channel through saveInvoiceMailTimingInfo and sends the rest through
 * SendMsgEmailService. Queued rows are told apart by invoice id and push status, with 0 for timed
 * email and 6 for muted SMS.
 */
package kd.imc.sim.common.helper;

import java.time.LocalTime;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.helper.SystemParameterHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.SendMsgEmailService;

public class InvoiceMailTimingHelper {

    //邮件信息定时表id
    public static String tabId = "sim_mail_timing";
    private static final Log LOG = LogFactory.getLog(InvoiceMailTimingHelper.class);

    /**
     * Any failure is logged and swallowed, so a queue row that cannot be saved does not stop the
     * sending in sendSmsOrEmail.
     */
    public static void saveInvoiceMailTimingInfo(DynamicObject invoice, DynamicObject pushMailStrategy, String pushStatus) {
        try {
            String email = invoice.getString("buyeremail");
            if ("0".equals(pushStatus) && StringUtils.isBlank(email)){
                // 邮件定时推送但邮箱为空时不记录
                return;
            }
            // 添加check  重复的不插入
            QFilter idFilter = new QFilter("invoiceid", QCP.equals, invoice.getLong("id"))
                    .and("pushstatus", QCP.equals, pushStatus);
            // An existing row with the same invoice id and push status makes this call return
            // without saving, so repeated calls for one invoice do not add another row.
            DynamicObject oldinvoiceMailTiming = QueryServiceHelper.queryOne(tabId, "id", idFilter.toArray());
            if (null != oldinvoiceMailTiming) {
                return;
            }
            DynamicObject invoiceMailTiming = BusinessDataServiceHelper.newDynamicObject(tabId);
            invoiceMailTiming.set("invoiceid", invoice.getString("id"));
            // The strategy is null for muted-SMS rows, which then carry no mail grouping rule.
            if (pushMailStrategy != null) {
                invoiceMailTiming.set("mailsendgrouprule", pushMailStrategy.getString("mailsendgrouprule"));
            }
            invoiceMailTiming.set("pushstatus", pushStatus);
            invoiceMailTiming.set("invoicecode", invoice.getString("invoicecode"));
            invoiceMailTiming.set("invoiceno", invoice.getString("invoiceno"));
            invoiceMailTiming.set("createtime", new Date());
            ImcSaveServiceHelper.save(invoiceMailTiming);
        } catch (Exception e) {
            LOG.error("InvoiceMailTimingHelperFailed_"+ e.getMessage(), e);
        }
    }

    public static boolean getMuteSMSTime(DynamicObject invoice){
        try {
            // Both parameters are read for the invoice's organization as seconds since midnight. A
            // value of -1 in either one turns the quiet period off, and unreadable or non-numeric
            // values also count as not muted through the catch below.
            String start=SystemParameterHelper.getBdmParameter(DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")),"smssilenttimestart");
            String end=SystemParameterHelper.getBdmParameter(DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")),"smssilenttimeend");
            LOG.info("getMuteSMSTime start: "+start);
            LOG.info("getMuteSMSTime end: "+end);
            if ("-1".equals(start) ||"-1".equals(end)){
                return false;
            }
            return  isTimeInRange(LocalTime.now().toSecondOfDay(),Integer.parseInt(start),Integer.parseInt(end));
        }catch (Exception e) {
            LOG.error("getMuteSMSTimeFailed", e);
            return false;
        }
    }

    /**
     * Tests the half-open window [start, end) in seconds of the day. With start 79200 (22:00) and
     * end 21600 (06:00), end is not after start, so the window wraps midnight: 82800 (23:00) is
     * inside and 25200 (07:00) is outside. Equal start and end mutes the whole day.
     */
    private static boolean isTimeInRange(int currentSeconds, int startTime, int endTime) {
        // 若结束时间小于等于开始时间，说明跨零点，例如 22:00:00 到 06:00:00
        if (endTime <= startTime) {
            return currentSeconds >= startTime || currentSeconds < endTime;
        }
        return currentSeconds >= startTime && currentSeconds < endTime;
    }

    public static void sendSmsOrEmail(DynamicObject invoice, DynamicObject pushMailStrategy){
        boolean isSMSMute = false;
        String buyerPhone = "";
        // The phone stays empty for invoice types where isAllEVehicleOrAllEUsedCar is true, so no
        // SMS is sent or queued for them.
        if(!InvoiceUtils.isAllEVehicleOrAllEUsedCar(invoice.getString("invoicetype"))){
            buyerPhone = invoice.getString("buyerphone");
        }
        if (StringUtils.isNotEmpty(buyerPhone) && getMuteSMSTime(invoice)) {
            isSMSMute = true;
        }
        boolean isEmailTiming = false;
        if (null != pushMailStrategy && "1".equals(pushMailStrategy.getString("mailsendtype"))) {
            saveInvoiceMailTimingInfo(invoice, pushMailStrategy, "0");
            isEmailTiming = true;
        }
        // There are four outcomes. With both SMS muted and email timed, both are queued and
        // nothing is sent now. With only SMS muted, the SMS is queued and only the email goes now.
        // With only email timed, only the SMS goes now. With neither, both go now.
        if (isSMSMute) {
            saveInvoiceMailTimingInfo(invoice, null, "6");
            if (!isEmailTiming) {
                //邮件即时推送
                SendMsgEmailService.sendMultiMsgJson(invoice, null, invoice.getString("buyeremail"), "1");
            }
        } else {
            if (isEmailTiming) {
                //短信即时
                if (StringUtils.isNotEmpty(buyerPhone)) {
                    SendMsgEmailService.sendMultiMsgJson(invoice, buyerPhone, null);
                }
            } else {
                //若都不是定时推送。即正常推送
                SendMsgEmailService.sendMultiMsgJson(invoice, buyerPhone, invoice.getString("buyeremail"));
            }
        }
    }
}
