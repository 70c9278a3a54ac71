package kd.imc.sim.common.service;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.bdm.common.model.BaseInvoice;

/**
 * 外部发票（收票下载、AWS 同步等）入库服务
 */
public interface InvoiceAddService {

    /** 发票入库，返回 MsgResponse 的 JSON */
    String addInvoice(JSONObject invoice);

    /** AWS 同步的发票入库 */
    boolean saveAwsInvoice(JSONObject invoice);

    /** 补全发票信息并保存 */
    DynamicObject fillInfoAndSave(BaseInvoice baseInvoice, String inputInvoiceType);

    /** 只更新已有发票的状态 */
    DynamicObject updateLocalInvoiceStatus(BaseInvoice invoice);

    /** 红票入库后更新对应蓝票的状态 */
    void saveBlueInvoiceStatus(DynamicObject invoice);
}
