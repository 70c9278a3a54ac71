/*
 * Checks InvoiceMailTimingHelper.sendSmsOrEmail with and without a push-mail strategy, reading
 * what reached the server that TestSupport starts. With no strategy, the phone, the email and a
 * PDF named invoicecode_invoiceno.pdf are sent at once. With a strategy of mailsendtype "1", the
 * sent message has no email, and a sim_mail_timing row with pushstatus "0" is stored for the
 * invoice.
 */
package kd.imc.sim.common.helper;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.sim.common.TestSupport;
import org.junit.jupiter.api.Test;
import standin.server.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class InvoiceMailTimingHelperTest {

    @Test
    void sendsSmsAndEmailNowOrMailLater() throws Exception {
        TestSupport.reset();
        StandInServer server = TestSupport.startStandInServer();
        DynamicObject invoice = TestSupport.save("sim_vatinvoice", "orderno", "MAIL-1", "invoicetype", "026",
                "invoicecode", "011002400111", "invoiceno", "00000031", "orgid", TestSupport.ORG_ID,
                "buyerphone", "13800138000", "buyeremail", "buyer@example.com");

        InvoiceMailTimingHelper.sendSmsOrEmail(invoice, null);
        List<JSONObject> sent = sent(server, "MAIL-1");
        assertEquals("13800138000", sent.get(0).getString("phone"));
        assertEquals("buyer@example.com", sent.get(0).getString("email"));
        assertEquals("011002400111_00000031.pdf", sent.get(0).getString("filename"));

        // 邮件定时推送：记录定时表，只即时发短信
        invoice.set("orderno", "MAIL-2");
        DynamicObject strategy = TestSupport.save("bdm_push_mail_setting", "mailsendtype", "1", "mailsendgrouprule", "1");
        InvoiceMailTimingHelper.sendSmsOrEmail(invoice, strategy);
        assertNull(sent(server, "MAIL-2").get(0).getString("email"));
        assertTrue(QueryServiceHelper.exists("sim_mail_timing", new QFilter("invoiceid", "=", invoice.getPkValue())
                .and("pushstatus", "=", "0").toArray()));
    }

    /**
     * Messages are matched on orderno, and callers read get(0), so at least one message must exist
     * for the order.
     */
    private static List<JSONObject> sent(StandInServer server, String orderNo) {
        return server.getMessages().stream().filter(m -> orderNo.equals(m.getString("orderno"))).collect(Collectors.toList());
    }
}
