/*
 * Queries a remote taxpayer service for a tax number and stops with a KDBizException when the call
 * fails or the taxpayer is flagged. Otherwise it returns the matching bdm_enterprise_baseinfo
 * record, loaded or newly created, with zgswskfjdm copied from the reply. Nothing here saves that
 * record; the caller gets it unsaved.
 */
package kd.imc.bdm.lqpt.service;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.lqpt.model.response.LqptResponse;

/**
 * 乐企纳税人信息
 */
public class TaxpayerService {

    /**
     * 查询乐企纳税人信息，风险纳税人不允许开票；返回税号对应的企业信息（主管税务机关代码取乐企返回的）
     */
    public DynamicObject isRiskTaxPayer(String taxNo) {
        JSONObject request = new JSONObject();
        request.put("nsrsbh", taxNo);
        LqptResponse response = LqptService.request("/taxpayer/query", request, JSONObject.class);
        if (!response.success()) {
            throw new KDBizException(String.format(ResManager.loadKDString("查询乐企纳税人信息失败：%s", "TaxpayerService_0", "imc-bdm-common"), response.getDescription()));
        }
        JSONObject taxpayer = (JSONObject) response.getData();
        // Only the exact string "Y" blocks issuing; "N", a missing flag or any other value lets
        // the method go on.
        if ("Y".equals(taxpayer.getString("fxnsrbz"))) {
            throw new KDBizException(String.format(ResManager.loadKDString("纳税人%s为风险纳税人，不允许开具发票", "TaxpayerService_1", "imc-bdm-common"), taxNo));
        }
        DynamicObject epInfo = BusinessDataServiceHelper.loadSingle("bdm_enterprise_baseinfo",
                new QFilter("number", "=", taxNo).toArray());
        // With no stored record, a new unsaved one is made, so the reply's code can still be
        // returned.
        if (epInfo == null) {
            epInfo = BusinessDataServiceHelper.newDynamicObject("bdm_enterprise_baseinfo");
            epInfo.set("number", taxNo);
        }
        epInfo.set("zgswskfjdm", taxpayer.getString("zgswskfjdm"));
        return epInfo;
    }
}
