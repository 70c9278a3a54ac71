/*
 * Turns a JSON payload for a vehicle purchase invoice into a new sim_vatinvoice_vehicles record
 * and saves it only when no record has the same invoice code and number. The public entry method
 * builds an empty record and fills it from the JSON plus fixed values. It then runs the duplicate
 * check and reports the outcome as a MsgResponse. Any exception from parsing, the tax-org update
 * or the save becomes a failure response instead of propagating.
 */
package kd.imc.sim.common.service;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.enums.IssueStatusEnum;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.UUID;

/**
 * @Description 车购票信息解析并保存
 */
public class VehicleInvoiceAddService {


    private static final Log LOGGER = LogFactory.getLog(VehicleInvoiceAddService.class);

    /**
     * 客户发票同步接口处理
     */
    public static MsgResponse VehicleInvoiceAddService(JSONObject insertJSON) {

        // The start time feeds the elapsed-time log at the end, which only the success path
        // reaches.
        long start = System.currentTimeMillis();
        MsgResponse response = new MsgResponse();
        LOGGER.info("VehicleInvoiceAddServiceVehicleInvoiceAddServiceJSON:" + insertJSON);
        try {
            //初始化发票主体信息
            DynamicObject vehicleDy = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice_vehicles");
            //处理车购票字段信息
            dealWithVehicleDynamic(vehicleDy, insertJSON);
            // This must run after dealWithVehicleDynamic, because the duplicate filter reads
            // invoicecode and invoiceno from the filled record. If a match exists, nothing is
            // saved, but the response below is still a success.
            checkExistAndUpdateOrInsert(vehicleDy);
            response.setErrorCode(ErrorType.SUCCESS.getCode());
            response.setErrorMsg(ErrorType.SUCCESS.getName());
            // The message id is the billno generated during field mapping, so each call returns a
            // fresh one.
            response.setMsgId(vehicleDy.getString("billno"));

        } catch (Exception e) {
            LOGGER.error("VehicleInvoiceAddServiceAddInvoiceFail:", e);
            response.setErrorCode(ErrorType.FAIL.getCode());
            // String.valueOf turns a null exception message into the text "null", so the response
            // message is never null.
            response.setErrorMsg(String.valueOf(e.getMessage()));
            // Returning here skips the timing log, so failed calls leave no elapsed-time entry.
            return response;
        }
        long end = System.currentTimeMillis();
        LOGGER.info("VehicleInvoiceAddServiceTime:" + (end - start));
        return response;
    }

    /**
     * 同一发票代码和号码已存在时不保存
     */
    private static void checkExistAndUpdateOrInsert(DynamicObject vehicle) {

        // A record counts as a duplicate only when both invoicecode and invoiceno are equal.
        QFilter filter = new QFilter("invoicecode","=",vehicle.getString("invoicecode"))
                .and("invoiceno","=",vehicle.getString("invoiceno"));
        // Only the id field is loaded, because the check needs just the count of matches.
        DynamicObject[] ids = BusinessDataServiceHelper.load("sim_vatinvoice_vehicles",
                "id", filter.toArray());

        // One or more matches ends the method with no save and no update of the existing record.
        if(ids.length > 0){
            return;
        }
        SaveServiceHelper.save(new DynamicObject[] {vehicle});
    }

    /**
     * Each JSON key is copied onto an entity field, and getString yields null for absent keys. The
     * amount fields use getBigDecimal, so a non-numeric value throws, and the caller's catch
     * reports that as a failure.
     */
    private static void dealWithVehicleDynamic(DynamicObject vehicle, JSONObject insertJSON) {
        vehicle.set("vehicleidcode",insertJSON.getString("vehicleIdentificationCode"));// 车辆识别号码
        vehicle.set("salername",insertJSON.getString("salerName"));// 销售方名称
        vehicle.set("salerphone",insertJSON.getString("salerPhone"));// 销售方电话
        vehicle.set("limitepeople",insertJSON.getString("limitePeople"));// 限乘人数
        vehicle.set("proxymark",insertJSON.getString("proxyMark"));// 代开标志
        vehicle.set("brandmodel",insertJSON.getString("brandModel"));// 厂牌型号
        vehicle.set("invoiceamount",insertJSON.getBigDecimal("invoiceAmount"));// 不含税金额
        vehicle.set("issuetype",insertJSON.getString("type"));// 开票类型
        vehicle.set("overtaxcode",insertJSON.getString("overTaxCode"));// 完税证明代码
        vehicle.set("buyercardno",insertJSON.getString("buyerCardno"));// 购买方证件号
        vehicle.set("salertaxno",insertJSON.getString("salerTaxNo"));// 销售方纳税人识别号
        vehicle.set("salerbankname", insertJSON.getString("salerBankName"));// 销售方银行名称
        // The invoice type is fixed to the paper vehicle invoice code whatever the payload says.
        vehicle.set("invoicetype", InvoiceType.PAPER_VEHICLE_INVOICE.getTypeCode()); // 车购票
        vehicle.set("producingarea",insertJSON.getString("producingArea"));// 产地
        vehicle.set("invoiceno",insertJSON.getString("invoiceNo"));// 发票号码
        vehicle.set("vehicletype",insertJSON.getString("vehicleType"));// 车辆类型
        vehicle.set("taxauthoritycode",insertJSON.getString("taxAuthorityCode"));// 主管税务机关代码
        vehicle.set("saleraccount",insertJSON.getString("salerAccount"));// 销售方银行账号
        vehicle.set("importcertificate",insertJSON.getString("importCertificate"));// 进口证明书号
        vehicle.set("buyertaxno",insertJSON.getString("buyerTaxNo"));// 购买方纳税人识别号
        vehicle.set("commodityinspectionnum",insertJSON.getString("commodityInspectionNum"));// 商检单号
        vehicle.set("enginenum",insertJSON.getString("engineNum"));// 发动机号码
        vehicle.set("buyername",insertJSON.getString("buyerName"));// 买方名称
        vehicle.set("invoicecode",insertJSON.getString("invoiceCode"));// 发票代码
        vehicle.set("orgid",insertJSON.getString("orgid"));// 组织
        vehicle.set("saleraddress",insertJSON.getString("salerAddress"));// 销售方地址
        vehicle.set("totalamount",insertJSON.getBigDecimal("totalAmount"));// 合计金额
        vehicle.set("taxrate",insertJSON.getString("taxRate"));// 税率
        vehicle.set("totalton",insertJSON.getString("totalTon"));// 吨位
        vehicle.set("invoicestatus",insertJSON.getString("invoiceStatus"));// 发票状态
        vehicle.set("totaltax",insertJSON.getBigDecimal("totalTaxAmount"));// 税额
        vehicle.set("taxauthorityname",insertJSON.getString("taxAuthorityName"));// 主管税务机关名称
        vehicle.set("checkcode",insertJSON.getString("checkCode"));// 校验码
        vehicle.set("remark",insertJSON.getString("remark"));// 备注
        vehicle.set("drawer",insertJSON.getString("drawer"));// 开票人
        // The JSON key machineNo is stored in the jqbh field.
        vehicle.set("jqbh",insertJSON.getString("machineNo"));
        vehicle.set("originalinvoicecode", insertJSON.getString("originalInvoiceCode"));//原发票代码
        vehicle.set("originalinvoiceno", insertJSON.getString("originalInvoiceNo"));//原发票号码
        // The bill number is "600_", then the batch number from the UUID helper, then "_0001",
        // giving the form 600_<batch>_0001.
        vehicle.set("billno", "600_" + UUID.getBatchNumber() + "_0001");//单据编号
        vehicle.set("certificatenum",insertJSON.getString("certificateNum"));
        vehicle.set("producingname",insertJSON.getString("producingName"));// 原产地厂家
        vehicle.set("goodscode",insertJSON.getString("goodsCode"));// 商品编码
        vehicle.set("zerotaxmark",insertJSON.getString("zeroTaxRateFlag"));// 零税率标志
        vehicle.set("taxpremark",insertJSON.getString("preferentialPolicy"));// 优惠政策标志
        vehicle.set("zzstsgl",insertJSON.getString("vatException"));// 增值税特殊管理
        // Issue status and bill source are set to fixed values, not read from the payload.
        vehicle.set("issuestatus",IssueStatusEnum.ok.getCode());// 开具状态
        vehicle.set("billsource",  "1"); // 订单来源
        // The tax-org update gets the record only after every payload field above has been set.
        IssueInvoiceService.updateTaxOrg(vehicle);//更新税号信息
        // 开具时间
        if (StringUtils.isNotBlank(insertJSON.getString("invoiceDate"))) {
            // The issue time is set only when invoiceDate is non-blank, and fastjson's own date
            // conversion parses it.
            vehicle.set("issuetime", insertJSON.getDate("invoiceDate"));
        }
        // 失效时间
        if (StringUtils.isNotBlank(insertJSON.getString("invalidDate"))) {
            // invalidDate is parsed with the explicit yyyy-MM-dd pattern, unlike invoiceDate, and
            // a blank value leaves the field unset.
            Date invalidDate = DateUtils.stringToDate(insertJSON.getString("invalidDate"), "yyyy-MM-dd");
            vehicle.set("invaliddate", invalidDate);
        }
        // The creation time is the server clock when the payload is mapped, not any time from the
        // JSON.
        vehicle.set("createtime", new Date());
    }
}
