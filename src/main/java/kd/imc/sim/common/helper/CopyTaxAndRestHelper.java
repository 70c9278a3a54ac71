/*
 * Runs copy-tax and card-reset for invoicing devices and records the outcome. copyTaxAndRestUnlock
 * routes a request by device type either to taxKeyDeal, which posts command 36 to a component
 * service, or to LyServerDeviceDeal, which reads termInfo from a remote invoice service. When the
 * reported copy month is not the current one, LyServerDeviceDeal calls newspaperTax and
 * taxreturn_monitor and then reads termInfo again. On success both paths map the device reply onto
 * a CopyTaxReturn and pass it to updateCopyTaxReturn, which inserts or updates a row in
 * sim_copy_tax_returns. checkRules is a separate pre-check that blocks a request when the device
 * status is not 1 or the stored copy month equals the current month.
 */
package kd.imc.sim.common.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.constant.EquipmentType;
import kd.imc.bdm.common.dto.ComponentRequest;
import kd.imc.bdm.common.dto.ComponentResponse;
import kd.imc.bdm.common.helper.ComponentServiceHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.model.MsgRequest;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.HTXXUtil;
import kd.imc.sim.common.model.taxcopyandreset.CopyTaxAndRestUnlockVo;
import kd.imc.sim.common.model.taxcopyandreset.CopyTaxReturn;
import kd.imc.sim.common.model.taxcopyandreset.TaxKeyCopyReturnDataDto;
import kd.imc.sim.common.model.taxcopyandreset.VirtualEquipmentCopyTaxDto;

import org.apache.commons.lang3.StringUtils;

/**
 * 此类主要和税控发票抄报税相关
 */
public class CopyTaxAndRestHelper extends AbstractListPlugin {

    /**
     * 日志对象
     */
    private static Log logger = LogFactory.getLog(CopyTaxAndRestHelper.class);

    /**
     * 未抄报税申报记录表
     */
    private static final String SIM_COPY_TAX_RETURNS = "sim_copy_tax_returns";

    /**
     * The value the remote service must report in both cbzt and qlzt before a record is written.
     */
    private static final String VIRTUAL_COPY_AND_REST_OK = "0";


    /**
     * 触发抄报税方法
     */
    public static Map<String, String> copyTaxAndRestUnlock(CopyTaxAndRestUnlockVo vo) {
        if (null == vo) {
            throw new KDBizException(ResManager.loadKDString("抄税清卡请求参数异常!", "CopyTaxAndRestHelper_0", "imc-sim-common"));
        }
        // Types 0, 1 and 2 go to the component-service path, and any other type is checked against
        // EquipmentType's server list.
        String deviceType = String.valueOf(vo.getDeviceType());
        // 税控盘及金税盘
        if ("0".equals(deviceType) || "2".equals(deviceType) || "1".equals(deviceType)) {
            return taxKeyDeal(vo);
        } else if (EquipmentType.isLyServer(vo.getDeviceType().toString())) {
            return LyServerDeviceDeal(vo);
        } else {
            // Unsupported types end in an exception that names the device number and the type's
            // label from EQUIPMENT_MAP.
            throw new KDBizException(String.format(ResManager.loadKDString("设备编号[%1$s],设备类型[%2$s]暂不支持抄报税操作", "CopyTaxAndRestHelper_1", "imc-sim-common"), vo.getDeviceNo(), EquipmentType.EQUIPMENT_MAP.get(deviceType)));
        }
    }

    /**
     * 联云服务器设备的抄报税
     */
    private static Map<String, String> LyServerDeviceDeal(CopyTaxAndRestUnlockVo vo) {

        // Result map: on success it holds code and msg, but on an empty reply it holds only msg,
        // with no code key.
        Map<String, String> rMap = new HashMap<>(4);
        MsgRequest msgRequest = new MsgRequest();
        logger.info(String.format("联云抄报税卡接口请求报文是：%s", JSON.toJSONString(vo)));
        msgRequest.setReqData(vo);

        // The vo is serialized once into params, and those params are reused for every remote call
        // below, so each action gets the same request fields.
        JSONObject params = JSONObject.parseObject(SerializationUtils.toJsonString(vo));

        logger.info(String.format("联云抄报税卡接口返回报文是：%s", JSON.toJSONString(vo)));
        try {
            String response = HTXXUtil.callIsmcInvoice(params, "LyServerOpenInvoice", "termInfo");
            VirtualEquipmentCopyTaxDto copyTaxDto = JSON.parseObject(response, VirtualEquipmentCopyTaxDto.class);
            if (null == copyTaxDto) {
                rMap.put("msg", ResManager.loadKDString("抄税清卡异常,请稍后重试!", "CopyTaxAndRestHelper_2", "imc-sim-common"));
                return rMap;
            }

            // A record is written only when both states equal "0". Otherwise the method still
            // reports success without touching the table.
            if (VIRTUAL_COPY_AND_REST_OK.equals(copyTaxDto.getCbzt()) && VIRTUAL_COPY_AND_REST_OK.equals(copyTaxDto.getQlzt())) {
                // 判断月份是否为本月 如果不是本月触发抄报税
                String cbyf = new StringBuilder(copyTaxDto.getCbyf()).insert(4, "-").toString().substring(0, 7);
                // cbyf from the line above, for example "20240515", becomes "2024-0515" after the
                // insert and "2024-05" after the cut, which matches this yyyy-MM form.
                String nowMonth = DateUtils.format(new Date(),"yyyy-MM");
                // When the device's copy month is not this month, newspaperTax and
                // taxreturn_monitor are called and termInfo is read again. The replies of the
                // first two calls are not inspected.
                if (!cbyf.equals(nowMonth)){
                    HTXXUtil.callIsmcInvoice(params, "LyServerOpenInvoice", "newspaperTax");
                    HTXXUtil.callIsmcInvoice(params, "LyServerOpenInvoice", "taxreturn_monitor");
                    response = HTXXUtil.callIsmcInvoice(params, "LyServerOpenInvoice", "termInfo");
                    copyTaxDto = JSON.parseObject(response, VirtualEquipmentCopyTaxDto.class);
                }
                CopyTaxReturn copyTaxReturn = new CopyTaxReturn();
                // Recomputed from the possibly refreshed copyTaxDto, so the stored month is the
                // one read after any trigger calls.
                cbyf = new StringBuilder(copyTaxDto.getCbyf()).insert(4, "-").toString().substring(0, 7);
                // The caller's id is kept as text. The value -999999999 makes updateCopyTaxReturn
                // look up the row by equipment and org.
                copyTaxReturn.setId(String.valueOf(vo.getCopyTaxReturnId()));
                copyTaxReturn.setCopySuccessMonth(cbyf);
                Date cbsj = null;
                // If any of the three parses throws, neither end date is set, because the setters
                // follow all three parses. cbsj keeps a value only if its own parse completed. The
                // error is logged and the record is still saved.
                try {
                	Date bszzrq = DateUtils.stringToDate(copyTaxDto.getBszzrq(),"yyyyMMdd");
                    Date kpzzrq = DateUtils.stringToDate(copyTaxDto.getKpzzrq(),"yyyyMMdd");
                    cbsj = DateUtils.stringToDate(copyTaxDto.getCbsj(),"yyyyMMdd");
                	copyTaxReturn.setTaxReturnEndDate(bszzrq);
                    copyTaxReturn.setInvEndDate(kpzzrq);
                } catch (Exception e) {
                    logger.error(String.format("虚拟设备抄税清卡日期格式化异常：%s",e.getMessage()));
                }
                // The copy time doubles as the reset and unlock time, and both stay null when cbsj
                // could not be parsed.
                copyTaxReturn.setTaxCopyTime(cbsj);
                copyTaxReturn.setResetAndUnlockTime(cbsj);
                copyTaxReturn.setOrgId(vo.getOrgId());
                copyTaxReturn.setEpInfoId(vo.getEpInfoId());
                copyTaxReturn.setEquipmentId(vo.getEquipmentId());
                copyTaxReturn.setEqupmentStatus(vo.getEqupmentStatus());
                updateCopyTaxReturn(copyTaxReturn);
            }
            rMap.put("code", ErrorType.SUCCESS.getCode());
            rMap.put("msg", ResManager.loadKDString("触发抄报税成功", "CopyTaxAndRestHelper_3", "imc-sim-common"));
            return rMap;
        } catch (Exception e) {
            // Any failure, including one from the remote calls or the save, is logged and rethrown
            // as KDBizException with the original message.
            logger.error(String.format("联云设备抄税清卡异常：%s", e));
            throw new KDBizException(e.getMessage());
        }
    }

    /**
     * 金税盘和税控盘的抄报税
     */
    private static Map<String, String> taxKeyDeal(CopyTaxAndRestUnlockVo vo) {
        // Starts as a failure result and is overwritten on success, so the else branch only has to
        // replace msg.
        Map<String, String> rMap = new HashMap<>();
        rMap.put("code", ErrorType.FAIL.getCode());
        rMap.put("msg", ErrorType.FAIL.getName());
        // The component URL is resolved from the device number. Command 36 is sent with kpzl empty
        // and zdqc set to "1".
        String url = ComponentServiceHelper.getComponentRequestUrl(vo.getDeviceNo());
        JSONObject sjd = new JSONObject();
        sjd.put("kpzl", "");
        sjd.put("zdqc", "1");
        ComponentRequest componentRequest = new ComponentRequest("36", sjd, "");
        ComponentResponse<TaxKeyCopyReturnDataDto> returnDto = ComponentServiceHelper.doPost(url, JSON.toJSONString(componentRequest), TaxKeyCopyReturnDataDto.class);
        if (returnDto.isSucess()) {
            CopyTaxReturn taxReturn = new CopyTaxReturn();
            taxReturn.setId(String.valueOf(vo.getCopyTaxReturnId()));
            String bscgyf = returnDto.getResponse().getZxbsrq();
            // For example, a zxbsrq of "20240515" becomes "2024-05". A value shorter than six
            // characters gives an empty month.
            bscgyf = bscgyf.length() >= 6 ? bscgyf.substring(0, 4) + "-" + bscgyf.substring(4, 6) : "";
            taxReturn.setCopySuccessMonth(bscgyf);
            taxReturn.setOrgId(vo.getOrgId());
            taxReturn.setEpInfoId(vo.getEpInfoId());
            taxReturn.setEquipmentId(vo.getEquipmentId());
            taxReturn.setEqupmentStatus(vo.getEqupmentStatus());
            // Parse errors are logged, not rethrown. Because the setters follow all three parses,
            // no date is set when any parse fails, and the record is saved anyway.
            try {
                SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyyMMdd");
                SimpleDateFormat yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss");
                // 取yyyyMMdd
                String kpzzrq = returnDto.getResponse().getKpzzrq();
                // Only the first eight characters of kpzzrq are parsed. A shorter value is treated
                // as blank and gives a null date.
                kpzzrq = kpzzrq.length() >= 8 ? kpzzrq.substring(0, 8) : "";
                // 取yyyyMMdd
                Date kpzzrqDate = StringUtils.isBlank(kpzzrq) ? null : yyyyMMdd.parse(kpzzrq);
                // 取yyyyMMdd
                Date bszzrqDate = StringUtils.isBlank(returnDto.getResponse().getBszzrq()) ? null : yyyyMMdd.parse(returnDto.getResponse().getBszzrq());
                // 取yyyyMMddHHmmss
                Date zxbssjDate = StringUtils.isBlank(returnDto.getResponse().getZxbssj()) ? null : yyyyMMddHHmmss.parse(returnDto.getResponse().getZxbssj());
                taxReturn.setTaxReturnEndDate(bszzrqDate);
                taxReturn.setInvEndDate(kpzzrqDate);
                // zxbssj is parsed down to seconds and serves as both the copy time and the reset
                // time.
                taxReturn.setTaxCopyTime(zxbssjDate);
                taxReturn.setResetAndUnlockTime(zxbssjDate);
            } catch (Exception e) {
                logger.error(String.format("税务UKey抄税清卡日期转换异常：%s", e.getMessage()));
            }
            updateCopyTaxReturn(taxReturn);
            rMap.put("code", ErrorType.SUCCESS.getCode());
            // The component's description is passed through as the message for both outcomes.
            rMap.put("msg", returnDto.getDescription());
            return rMap;
        } else {
            rMap.put("msg", returnDto.getDescription());
            return rMap;
        }

    }

    /**
     * 按id新增或更新未抄申报表中的申报结果记录
     * 若id为-999999999，则先按设备和组织查找已有记录的id
     */
    private static void updateCopyTaxReturn(CopyTaxReturn copyTaxReturn) {
    	// Without an id, nothing is written.
    	if (null == copyTaxReturn || null == copyTaxReturn.getId()) {
    		return;
    	}
    	String pkId = copyTaxReturn.getId();
    	// 若id为-999999999，按设备+组织查找已有记录的id，用于更新
    	if (String.valueOf(-999999999).equals(pkId)) {
    		// Finds an existing row for this equipment and org. If none is found, the sentinel id
    		// is kept for the existence check below.
    		QFilter filter1 = new QFilter("equipment", "=", copyTaxReturn.getEquipmentId());
    		QFilter filter2 = new QFilter("org", "=", copyTaxReturn.getOrgId());
    		DynamicObject copObj = QueryServiceHelper.queryOne(SIM_COPY_TAX_RETURNS, "id", new QFilter[] {filter1, filter2});
    		if (null == copObj) {
    			pkId = "-999999999";
    		} else {
    			pkId = copObj.getString("id");
    		}
    	}
    	
    	// 根据ID找到这条抄报税记录并更新数据
    	boolean exists = QueryServiceHelper.exists(SIM_COPY_TAX_RETURNS, pkId);
    	DynamicObject obj;
    	// A missing row gets a new object, while an existing row is loaded so the save below
    	// updates it.
    	if (!exists) {
    		obj = BusinessDataServiceHelper.newDynamicObject(SIM_COPY_TAX_RETURNS);
    	}else {
    		obj = BusinessDataServiceHelper.loadSingle(pkId, SIM_COPY_TAX_RETURNS);
    	}

        // Every field is overwritten, including with null dates left by failed parses.
        // copy_success_date receives yyyy-MM month text, not a full date.
        obj.set("copy_success_date", copyTaxReturn.getCopySuccessMonth());
        obj.set("tax_return_end_date", copyTaxReturn.getTaxReturnEndDate());
        obj.set("inv_end_date", copyTaxReturn.getInvEndDate());
        obj.set("tax_copy_time", copyTaxReturn.getTaxCopyTime());
        obj.set("reset_and_unlock_time", copyTaxReturn.getResetAndUnlockTime());
        obj.set("epinfo", copyTaxReturn.getEpInfoId());
        obj.set("equipment", copyTaxReturn.getEquipmentId());
        obj.set("equipment_status", copyTaxReturn.getEqupmentStatus());
        obj.set("org", copyTaxReturn.getOrgId());

        SaveServiceHelper.save(new DynamicObject[]{obj});
    }

    /**
     * Returns an empty string when the request may proceed, otherwise the reason text.
     * deviceStatus must be present as an Integer, while the two date strings are optional.
     */
    public static String checkRules(Map<String, Object> pMap) {
        String msg = "";
        // Any status other than 1 blocks the request before the dates are looked at.
        if (1 != (int) pMap.get("deviceStatus")) {
            return ResManager.loadKDString("报税设备状态异常，无法抄税清卡", "CopyTaxAndRestHelper_4", "imc-sim-common");
        }
        String taxReturnEndDateStr = (String) pMap.get("taxReturnEndDate");
        String copySuccessDateStr = (String) pMap.get("copySuccessDate");
        // The month check runs only when both strings are non-blank. If either is blank, the
        // request passes.
        if (StringUtils.isNotBlank(taxReturnEndDateStr) && StringUtils.isNotBlank(copySuccessDateStr)) {
            int currMonthValue = LocalDate.now().getMonthValue();
            // Builds the current month as yyyy-MM with a zero-padded month, so March 2024 gives
            // 2024-03.
            String currMonthStr = currMonthValue < 10 ? "0" + currMonthValue : String.valueOf(currMonthValue);
            String currMonth = LocalDate.now().getYear() + "-" + currMonthStr;
            // copySuccessDate must be in yyyy-MM form; for example, 2024-03 becomes 2024-03-01.
            // Both dates are pinned to day one, so equals compares months only. taxReturnEndDate
            // is only tested for blankness.
            LocalDate copySuccessDate = LocalDate.parse(copySuccessDateStr + "-01", DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            LocalDate currMonthDate = LocalDate.parse(currMonth + "-01", DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            // 抄报税成功月份与当前月份相同，说明本月已抄报，拦截重复抄报
            if (copySuccessDate.equals(currMonthDate)) {
            	return ResManager.loadKDString("您本期已成功抄报，请勿重复抄报", "CopyTaxAndRestHelper_5", "imc-sim-common");
            }
        }
        return msg;
    }




}
