/*
 * Reads tax device records and keeps each device's invoice stock row in step with what the
 * device's tax component reports. saveDeviceStockDataWithoutCache drives the flow.
 * queryEquipemntDataWithoutCache posts a stock query to the component URL and folds any failure
 * into a DTO carrying the FAIL code. On success, dealStock loads or creates the stock row, copies
 * the device type and enterprise tax number, and writes the four counts; the row is then saved.
 * checkTerminalNo and the type lookups answer device questions for callers that validate before
 * issuing.
 */
package kd.imc.bdm.common.helper;

import java.util.Date;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.dto.ComponentRequest;
import kd.imc.bdm.common.dto.ComponentResponse;
import kd.imc.bdm.common.dto.MoudleDataDTO;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.util.EquipmentUtil;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * 税控设备 bdm_tax_equipment（equipmentno 设备编号，equipmenttype 设备类型，epinfo 企业（number 税号），terminalno 终端号）
 * 及其发票库存 bdm_invoice_stock（equipmentno、equipmenttype、taxno，invoicestock 纸质普票、specialinvoicestock 纸质专票、
 * einvoicestock 电子普票、especialinvoicestock 电子专票剩余份数，modifytime、modifier）
 */
public class EquipmentHelper {

    private static final Log log = LogFactory.getLog(EquipmentHelper.class);

    private static final String EQUIPMENT = "bdm_tax_equipment";

    private static final String STOCK = "bdm_invoice_stock";

    /** 税控组件操作类型：查询设备发票库存 */
    private static final String QUERY_STOCK_CZLX = "3";

    /**
     * 设备类型，设备不存在时为空串
     */
    public static String getEquipmentTypeByNo(String equipmentNo) {
        DynamicObject equipment = getEquipment(equipmentNo);
        return equipment == null ? "" : equipment.getString("equipmenttype");
    }

    /**
     * 主机模式（4 国地税主机，6、7 百望金税盘托管、本地）或区块链（5）设备
     */
    public static boolean isBlockChainOrHostModeDevice(String equipmentType) {
        // Comparing the constant first means a null type simply yields false.
        return "4".equals(equipmentType) || "5".equals(equipmentType)
                || "6".equals(equipmentType) || "7".equals(equipmentType);
    }

    /**
     * 校验设备属于该税号；设备登记了终端号时（乐影服务器一个编号下有多个终端），须有终端号一致的一台
     */
    public static void checkTerminalNo(String equipmentNo, String taxNo, String terminalNo) {
        // Ownership is checked first, so a device that is missing under the tax number gets its
        // own message; a null from the second lookup is then reported as a terminal mismatch.
        if (EquipmentUtil.getEquipmentDynamicObjectByDevNo(equipmentNo, taxNo) == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("税号%1$s下不存在设备%2$s", "EquipmentHelper_0",
                    "imc-bdm-common"), taxNo, equipmentNo));
        }
        if (EquipmentUtil.getCommonEquipment(equipmentNo, taxNo, terminalNo) == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("终端号%1$s与设备%2$s登记的终端号不一致", "EquipmentHelper_1",
                    "imc-bdm-common"), terminalNo, equipmentNo));
        }
    }

    /**
     * 按查询到的库存数据更新设备的发票库存（未保存）
     */
    public static DynamicObject dealStock(String equipmentNo, MoudleDataDTO stockData) {
        // The stock row is found by device number alone, not by tax number.
        DynamicObject stock = BusinessDataServiceHelper.loadSingle(STOCK,
                "id,equipmentno,equipmenttype,taxno,invoicestock,specialinvoicestock,einvoicestock,especialinvoicestock,modifytime,modifier",
                new QFilter("equipmentno", "=", equipmentNo).toArray());
        // A device with no stock row yet gets a new unsaved one; only its device number is set
        // here, and the fields below fill the rest.
        if (stock == null) {
            stock = BusinessDataServiceHelper.newDynamicObject(STOCK);
            stock.set("equipmentno", equipmentNo);
        }
        DynamicObject equipment = getEquipment(equipmentNo);
        // When no device record matches, equipmenttype and taxno keep their previous values; a
        // device whose epinfo is empty gets an empty tax number.
        if (equipment != null) {
            stock.set("equipmenttype", equipment.getString("equipmenttype"));
            DynamicObject epInfo = equipment.getDynamicObject("epinfo");
            stock.set("taxno", epInfo == null ? "" : epInfo.getString("number"));
        }
        // NumberUtils.toInt turns a null or non-numeric count into 0, so a count such as "abc"
        // saves as zero stock rather than failing.
        stock.set("invoicestock", NumberUtils.toInt(stockData.getPtfpsyfs()));
        stock.set("specialinvoicestock", NumberUtils.toInt(stockData.getZyfpsyfs()));
        stock.set("einvoicestock", NumberUtils.toInt(stockData.getDjdpfpsyfs()));
        stock.set("especialinvoicestock", NumberUtils.toInt(stockData.getDjdpzyfpsyfs()));
        stock.set("modifytime", new Date());
        stock.set("modifier", RequestContext.get().getCurrUserId());
        return stock;
    }

    /**
     * 向设备所在的税控组件查询库存；失败时 errcode 为失败码，description 为原因
     */
    public static MoudleDataDTO queryEquipemntDataWithoutCache(String remoteUrl) {
        // The stock query sends no data: an empty JSON object and an empty string fill the other
        // two request arguments.
        ComponentRequest request = new ComponentRequest(QUERY_STOCK_CZLX, new JSONObject(), "");
        ComponentResponse<MoudleDataDTO> response = ComponentServiceHelper.doPost(remoteUrl, JSON.toJSONString(request),
                MoudleDataDTO.class);
        // A successful response that has no body is treated as a failure as well.
        if (response.isSucess() && response.getResponse() != null) {
            return response.getResponse();
        }
        // Failures are returned rather than thrown, as a fresh DTO with the FAIL code and the
        // response's description, so callers must test errcode.
        MoudleDataDTO failed = new MoudleDataDTO();
        failed.setErrcode(ErrorType.FAIL.getCode());
        failed.setDescription(response.getDescription());
        return failed;
    }

    /**
     * 查询并保存设备库存，查询失败时返回 false
     */
    public static boolean saveDeviceStockDataWithoutCache(String remoteUrl, String equipmentNo) {
        MoudleDataDTO stockData = queryEquipemntDataWithoutCache(remoteUrl);
        // On failure only a log line is written and nothing is saved, so the existing stock row
        // keeps its old counts.
        if (ErrorType.FAIL.getCode().equals(stockData.getErrcode())) {
            log.error(String.format("设备%s查询库存失败：%s", equipmentNo, stockData.getDescription()));
            return false;
        }
        SaveServiceHelper.save(new DynamicObject[]{dealStock(equipmentNo, stockData)});
        return true;
    }

    /**
     * Loads only equipmenttype and epinfo; the result is null when no device has that number, and
     * every caller here checks for that.
     */
    private static DynamicObject getEquipment(String equipmentNo) {
        return BusinessDataServiceHelper.loadSingle(EQUIPMENT, "equipmenttype,epinfo", new QFilter("equipmentno", "=", equipmentNo).toArray());
    }
}
