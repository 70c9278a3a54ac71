/*
 * Builds JSON payloads and requests for a component service that voids and prints paper invoices,
 * and reads a form's custom parameters. printInvoice first finds the organisation that owns the
 * invoice, and falls back to the current request's organisation. It then uses that organisation's
 * default terminal to post a print request to the component address of the given equipment. The
 * voiding payload is only built here, and sending it is left to the caller.
 */
package kd.imc.sim.common.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.constant.ComponentInterfaceTypeEnum;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.dto.ComponentRequest;
import kd.imc.bdm.common.dto.ComponentResponse;
import kd.imc.bdm.common.helper.ComponentServiceHelper;
import kd.imc.bdm.common.model.SaleInfo;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.TaxUtils;
import kd.imc.sim.common.dto.PrintInvoiceDTO;
import kd.imc.sim.common.utils.InvoiceQFilterUtil;

/**
 * 纸质发票打印
 *
 */
public class PaperPrintHelper {
    private static final Log LOGGER = LogFactory.getLog(PaperPrintHelper.class);

    /**
     * 构建发票作废组件参数
     *
     * @param dObject
     * @param canceler
     * @return 作废参数
     */
    public static JSONObject makeInvAbolishComponentParams(DynamicObject dObject, String canceler) {
        // The payload has two levels: the top object carries the operation type and the terminal
        // number, and the invoice details sit in a nested object under "sjd".
        JSONObject result = JSONObject.parseObject("{}");
        JSONObject param = JSONObject.parseObject("{}");
        result.put("czlx", "6");// 操作类型
        // A null or empty terminal number is sent as an empty string, so the key is always
        // present.
        result.put("hxbzdh", StringUtils.isEmpty(dObject.getString("terminalno")) ? "" : dObject.getString("terminalno"));
        param.put("kpzl", InvoiceType.getTypeCodeHx(dObject.getString("invoicetype")));// 开票种类
        param.put("fpdm", dObject.getString("invoicecode"));// 发票代码
        param.put("fphm", dObject.getString("invoiceno"));// 发票号码
        param.put("zfr", canceler);// 作废人
        result.put("sjd", param);
        return result;
    }

    /**
     * 获取自定义参数
     *
     * @param that
     * @return
     */
    public static Map<String, Object> getCustomParams(AbstractFormPlugin that) {
        // Returns the custom parameters the plugin's view was opened with, read from its form show
        // parameter.
        FormShowParameter formShowParameter = that.getView().getFormShowParameter();
        return formShowParameter.getCustomParams();
    }

    /**
     * 打印发票
     *
     * @param printInvoiceDTO
     * @param equipmentNo
     * @return
     */
    @SuppressWarnings("unchecked")
    public static ComponentResponse<String> printInvoice(PrintInvoiceDTO printInvoiceDTO, String equipmentNo) {
        // The current request's organisation is the fallback, and it is kept when no matching
        // invoice is found or the lookup throws.
        long orgId = RequestContext.get().getOrgId();
        try {
            String tableName = "sim_vatinvoice";
            // Vehicle invoices are stored in their own entity, so the kind code on the DTO decides
            // which table is searched by invoice code and number.
            if (InvoiceType.PAPER_VEHICLE_INVOICE.getTypeCodeHx().equals(printInvoiceDTO.getKpzl())) {
                tableName = "sim_vatinvoice_vehicles";
            }
            DynamicObject invoice = BusinessDataServiceHelper.loadSingle(tableName,"orgid",
                    InvoiceQFilterUtil.getInvoiceByCodeAndNo(printInvoiceDTO.getFpdm(), printInvoiceDTO.getFphm()).toArray());
            if (invoice != null) {
                orgId = DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid"));
            }
        } catch (Exception e) {
            LOGGER.error("打印获取组织报错");
        }
        // The terminal sent with the request is the default terminal from the resolved
        // organisation's sale info, not one taken from the DTO.
        SaleInfo saleInfo = TaxUtils.getSaleInfoByOrg(orgId);
        ComponentRequest componentRequest = new ComponentRequest(
                ComponentInterfaceTypeEnum.INVOICEPRINT.getCzlx(), printInvoiceDTO, null,
                saleInfo.getDefaultTerminal());
        // The request is posted to the component URL derived from the equipment number, and the
        // response body is typed as a String.
        ComponentResponse<String> componentResponse = ComponentServiceHelper.doPost(
                ComponentServiceHelper.getComponentRequestUrl(equipmentNo),
                JSON.toJSONString(componentRequest), String.class);
        // An errcode of 5011 from the component is rewritten to 0000, so callers that check for
        // 0000 handle both codes the same way.
        if ("5011".equals(componentResponse.getErrcode())) {
        	componentResponse.setErrcode("0000");
        }
		return componentResponse;
    }

}
