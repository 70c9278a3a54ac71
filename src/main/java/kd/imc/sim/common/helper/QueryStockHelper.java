/*
 * Reads the remaining invoice stock from tax equipment of several kinds, chosen by an
 * equipment-type code, for four invoice categories: paper normal, paper special, electronic normal
 * and electronic special. refreshStock works on a stored stock record. It takes a per-equipment
 * distributed lock and loads the matching equipment record, then either hands the refresh to a
 * device-specific helper or queries the four counts itself and writes them back through
 * updateStock. queryStock only reads, and it returns an InvoiceStockVo that is never null and
 * carries a success flag with either the four counts or an error message. Unknown type codes do
 * nothing in refreshStock and give a failure result in queryStock.
 */
package kd.imc.sim.common.helper;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.dto.MoudleDataDTO;
import kd.imc.bdm.common.helper.ComponentServiceHelper;
import kd.imc.bdm.common.helper.EquipmentHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.sim.common.vo.openapi.InvoiceStockVo;

/**
 * 库存查询
 *
 */
public class QueryStockHelper {
    private static Log LOGGER = LogFactory.getLog(QueryStockHelper.class);

    /**
     * 刷新库存
     *
     * @param stock
     * @throws Exception
     */
    public static void refreshStock(DynamicObject stock) throws Exception {
        String equipType = stock.getString("equipmenttype");
        String equipNo = stock.getString("equipmentno");
        String taxNo = stock.getString("taxno");

        // The lock key is built per equipment number, so concurrent refreshes of the same device
        // are rejected while different devices can refresh in parallel.
        String lockKey = "QueryStockHelperRefreshStock" + equipNo;
        // try-with-resources releases the lock whether the refresh finishes or throws; if
        // tryLock(1000) does not succeed, the user gets the frequent-refresh error and no device
        // is queried.
        try (DLock lock = DLock.create(lockKey)) {
            if (!lock.tryLock(1000)) {
                throw new KDBizException(ResManager.loadKDString("请勿频繁刷新", "QueryStockHelper_0", "imc-sim-common", new Object[0]));
            }
            // getEquipment throws when no equipment record matches, so the refresh stops before
            // any device call.
            DynamicObject equipment = getEquipment(stock);
            refreshStock(stock, equipType, equipNo, taxNo, equipment);
        }
    }

    private static void refreshStock(DynamicObject stock, String equipType, String equipNo, String taxNo,
                                     DynamicObject equipment) throws Exception {
        // The counts start at zero and reach updateStock only in the type 8 branch and the 4/6/7
        // branch.
        int paperSpecialCount = 0, eleNormalCount = 0, eleSpecialCount = 0, paperNomalCount = 0;
        switch (equipType) {
            // 乐影快开发票库存查询
            case "10":
            case "9":
            case "11":
                // For types 10, 9 and 11 this method does not write the stock record; the terminal
                // number, the equipment number and the equipment enterprise's tax number are
                // passed to LyServerInvoiceHelper.syncQueryInvoiceCount instead.
                JSONObject json = new JSONObject();
                json.put("terminalno", equipment.getString("terminalno"));
                json.put("jqbh", equipNo);
                json.put("salertaxno", equipment.getDynamicObject("epinfo").getString("number"));
                LyServerInvoiceHelper.syncQueryInvoiceCount(json);
                break;
            // 百望云-税务ukey模式-库存查询
            case "2":
            case "1":
            case "0":
                // For types 0, 1 and 2 the equipment's component address is resolved and
                // EquipmentHelper.saveDeviceStockDataWithoutCache does the work; a false result
                // becomes a business error so the caller sees the failure.
                String remoteUrl = ComponentServiceHelper.getComponentUrl(equipNo);
                boolean isSuccess = EquipmentHelper.saveDeviceStockDataWithoutCache(remoteUrl, equipNo);
                if (!isSuccess) {
                    throw new KDBizException(ResManager.loadKDString("查询库存失败，请稍后再试。", "QueryStockHelper_1", "imc-sim-common", new Object[0]));
                }
                break;
            case "8":// 百望金税设备
                // 查发票库存
                String terminalNo = equipment.getString("terminalno");
                // 普通纸质
                String invoiceType = InvoiceType.PAPER_NOMAL_INVOICE.getTypeCode();
                // There is one call per invoice category, each passing the equipment number as
                // both the first and the fourth argument; any exception here propagates and
                // nothing is saved.
                paperNomalCount = BwServerInvoiceHelper.getStockIntValue(equipNo, terminalNo, invoiceType, equipNo, taxNo);
                paperSpecialCount = BwServerInvoiceHelper.getStockIntValue(equipNo, terminalNo,
                        InvoiceType.PAPER_SPECIAL_INVOICE.getTypeCode(), equipNo, taxNo);
                eleNormalCount = BwServerInvoiceHelper.getStockIntValue(equipNo, terminalNo,
                        InvoiceType.ELECTRICAL_NORMAL_INVOICE.getTypeCode(), equipNo, taxNo);
                eleSpecialCount = BwServerInvoiceHelper.getStockIntValue(equipNo, terminalNo,
                        InvoiceType.ELECTRICAL_SPECIAL_INVOICE.getTypeCode(), equipNo, taxNo);
                updateStock(stock, paperSpecialCount, eleNormalCount, eleSpecialCount, paperNomalCount);
                break;
            case "4":// 国地税主机
            case "6":// 百望金税盘托管模式
            case "7":// 百望金税盘本地模式
                // Each category is fetched on its own, and a failed call keeps that category's
                // value already stored on the record, so one failing type neither aborts the
                // refresh nor zeroes its count. For example, if only the paper special query fails
                // and the record held 25, the update writes three fresh counts plus 25.
                try {
                    paperNomalCount = HostModeInvoiceHelper.getStockIntValue(taxNo,
                            InvoiceType.PAPER_NOMAL_INVOICE.getTypeCode(), equipNo);
                } catch (Exception ignored) {
                    paperNomalCount = stock.getInt("invoicestock");

                }
                try {
                    paperSpecialCount = HostModeInvoiceHelper.getStockIntValue(taxNo,
                            InvoiceType.PAPER_SPECIAL_INVOICE.getTypeCode(), equipNo);
                } catch (Exception ignored) {
                    paperSpecialCount = stock.getInt("specialinvoicestock");

                }
                try {
                    eleNormalCount = HostModeInvoiceHelper.getStockIntValue(taxNo,
                            InvoiceType.ELECTRICAL_NORMAL_INVOICE.getTypeCode(), equipNo);
                } catch (Exception ignored) {
                    eleNormalCount = stock.getInt("einvoicestock");

                }
                try {
                    eleSpecialCount = HostModeInvoiceHelper.getStockIntValue(taxNo,
                            InvoiceType.ELECTRICAL_SPECIAL_INVOICE.getTypeCode(), equipNo);
                } catch (Exception ignored) {
                    eleSpecialCount = stock.getInt("especialinvoicestock");
                }
                // The record is saved even when all four calls failed; the counts are then
                // unchanged, but modifytime and modifier are still refreshed.
                updateStock(stock, paperSpecialCount, eleNormalCount, eleSpecialCount, paperNomalCount);

                break;
            // Any other type code leaves the record untouched.
            default:
                break;
        }

    }

    /**
     * 查询发票库存
     *
     * @param equipType  设备类型
     * @param equipNo    设备编号
     * @param taxNo      销方税号
     * @param terminalNo 销方终端号
     * @return
     */
    public static InvoiceStockVo queryStock(String equipType, String equipNo, String taxNo, String terminalNo) {
        // This stays null until a branch builds a result, and a null at the end is turned into the
        // generic failure below.
        InvoiceStockVo stock = null;
        try {
            switch (equipType) {
                // 乐影快开发票库存查询
                case "10":
                case "9":
                case "11":
                    JSONObject json = new JSONObject();
                    // Unlike refreshStock, this branch sends no terminal number and uses the
                    // caller's tax number directly.
                    json.put("jqbh", equipNo);
                    json.put("salertaxno", taxNo);
                    String result = LyServerInvoiceHelper.queryStock(json);
                    // A blank reply leaves stock null, which ends as the generic query-failure
                    // result.
                    if (StringUtils.isNotBlank(result)) {
                        stock = new InvoiceStockVo();
                        stock.setSuccess(Boolean.TRUE);
                        MoudleDataDTO moudleDataDTO = JSONObject.parseObject(result, MoudleDataDTO.class);
                        // The four counts come from string fields of the reply, and blank fields
                        // count as 0 through getStrIntValue.
                        stock.setInvoiceStock(getStrIntValue(moudleDataDTO.getPtfpsyfs()));
                        stock.setSpecialInvoiceStock(getStrIntValue(moudleDataDTO.getZyfpsyfs()));
                        stock.seteInvoiceStock(getStrIntValue(moudleDataDTO.getDjdpfpsyfs()));
                        stock.seteSpecialInvoiceStock(getStrIntValue(moudleDataDTO.getDjdpzyfpsyfs()));
                    }

                    break;
                // 百望云-税务ukey模式-库存查询
                case "2":
                case "1":
                case "0":
                    String remoteUrl = ComponentServiceHelper.getComponentUrl(equipNo);

                    // No lock is taken here, unlike refreshStock.
                    MoudleDataDTO moudleDataDTO = EquipmentHelper.queryEquipemntDataWithoutCache(remoteUrl);
                    stock = new InvoiceStockVo();
                    // An errcode equal to ErrorType.FAIL's code gives a failure result that
                    // carries the reply's description; any other errcode, null included, is read
                    // as success.
                    if (ErrorType.FAIL.getCode().equals(moudleDataDTO.getErrcode())) {
                        stock.setSuccess(Boolean.FALSE);
                        stock.setErrorMsg(moudleDataDTO.getDescription());
                    } else {
                        stock.setSuccess(Boolean.TRUE);
                        stock.setInvoiceStock(getStrIntValue(moudleDataDTO.getPtfpsyfs()));

                        stock.setSpecialInvoiceStock(getStrIntValue(moudleDataDTO.getZyfpsyfs()));
                        stock.seteInvoiceStock(getStrIntValue(moudleDataDTO.getDjdpfpsyfs()));
                        stock.seteSpecialInvoiceStock(getStrIntValue(moudleDataDTO.getDjdpzyfpsyfs()));
                    }
                    break;
                case "8":// 百望金税设备
                    // 查发票库存
                    // 普通纸质
                    String invoiceType = InvoiceType.PAPER_NOMAL_INVOICE.getTypeCode();
                    // Any exception from these calls skips the rest of the branch; a MsgException
                    // becomes a failure with its own message, and anything else is logged and ends
                    // as the generic failure.
                    int paperNomalCount = BwServerInvoiceHelper.getStockIntValue(equipNo, terminalNo, invoiceType,
                            equipNo, taxNo);
                    int paperSpecialCount = BwServerInvoiceHelper.getStockIntValue(equipNo, terminalNo,
                            InvoiceType.PAPER_SPECIAL_INVOICE.getTypeCode(), equipNo, taxNo);
                    int eleNormalCount = BwServerInvoiceHelper.getStockIntValue(equipNo, terminalNo,
                            InvoiceType.ELECTRICAL_NORMAL_INVOICE.getTypeCode(), equipNo, taxNo);
                    int eleSpecialCount = BwServerInvoiceHelper.getStockIntValue(equipNo, terminalNo,
                            InvoiceType.ELECTRICAL_SPECIAL_INVOICE.getTypeCode(), equipNo, taxNo);
                    stock = new InvoiceStockVo();
                    stock.setSuccess(Boolean.TRUE);
                    stock.setInvoiceStock(paperNomalCount);
                    stock.seteInvoiceStock(eleNormalCount);
                    stock.seteSpecialInvoiceStock(eleSpecialCount);
                    stock.setSpecialInvoiceStock(paperSpecialCount);
                    break;

                case "4":// 国地税主机
                case "6":// 百望金税盘托管模式
                case "7":// 百望金税盘本地模式
                    // Unlike refreshStock there is no fallback to stored counts here, so a failure
                    // on any one category fails the whole query.
                    paperNomalCount = HostModeInvoiceHelper.getStockIntValue(taxNo,
                            InvoiceType.PAPER_NOMAL_INVOICE.getTypeCode(), equipNo);
                    paperSpecialCount = HostModeInvoiceHelper.getStockIntValue(taxNo,
                            InvoiceType.PAPER_SPECIAL_INVOICE.getTypeCode(), equipNo);
                    eleNormalCount = HostModeInvoiceHelper.getStockIntValue(taxNo,
                            InvoiceType.ELECTRICAL_NORMAL_INVOICE.getTypeCode(), equipNo);
                    eleSpecialCount = HostModeInvoiceHelper.getStockIntValue(taxNo,
                            InvoiceType.ELECTRICAL_SPECIAL_INVOICE.getTypeCode(), equipNo);
                    stock = new InvoiceStockVo();
                    stock.setSuccess(Boolean.TRUE);
                    stock.setInvoiceStock(paperNomalCount);
                    stock.seteInvoiceStock(eleNormalCount);
                    stock.seteSpecialInvoiceStock(eleSpecialCount);
                    stock.setSpecialInvoiceStock(paperSpecialCount);
                    break;
                // Unknown type codes leave stock null and fall through to the generic failure.
                default:
                    break;
            }
        } catch (MsgException e) {
            // The result object is built only after a branch's remote calls return, so here it is
            // normally still null, and the MsgException's own message becomes the error text.
            if (null == stock) {
                stock = new InvoiceStockVo();
                stock.setSuccess(Boolean.FALSE);
                stock.setErrorMsg(e.getErrorMsg());
            }
        } catch (Exception e) {
            // Any other exception is logged, and when no result object exists yet the generic
            // failure below is returned.
            LOGGER.error("QueryStockHelperQueryStock" + e.getMessage(), e);
        }
        // Callers never receive null, because every path that built nothing ends with success
        // false and the QUERY_STOCK_FAIL name as the message.
        if (null == stock) {
            stock = new InvoiceStockVo();
            stock.setSuccess(Boolean.FALSE);
            stock.setErrorMsg(ErrorType.QUERY_STOCK_FAIL.getName());
        }
        return stock;
    }

    private static int getStrIntValue(String num) {
        // Null, empty or whitespace-only values count as 0, and "12" gives 12; non-numeric text
        // throws NumberFormatException.
        if (StringUtils.isBlank(num)) {
            return 0;
        }
        return Integer.parseInt(num);
    }

    private static void updateStock(DynamicObject stock, int paperSpecialCount, int eleNormalCount, int eleSpecialCount,
                                    int paperNomalCount) {
        // update
        stock.set("invoicestock", paperNomalCount);
        stock.set("specialinvoicestock", paperSpecialCount);
        stock.set("einvoicestock", eleNormalCount);
        stock.set("especialinvoicestock", eleSpecialCount);
        // The current time and user are stamped on the record, and then only this one record is
        // saved.
        stock.set("modifytime", new Date());
        stock.set("modifier", RequestContext.get().getCurrUserId());
        SaveServiceHelper.update(new DynamicObject[]{stock});
    }

    private static DynamicObject getEquipment(DynamicObject stock) {
        String equipNo = stock.getString("equipmentno");
        String taxNo = stock.getString("taxno");
        String equipType = stock.getString("equipmenttype");
        // The equipment must match the stock record's equipment number, its type and the
        // enterprise tax number.
        QFilter filter = new QFilter("equipmentno", "=", equipNo).and("equipmenttype", "=", equipType)
                .and("epinfo.number", "=", taxNo);

        DynamicObject[] array = BusinessDataServiceHelper.load("bdm_tax_equipment",
                PropertieUtil.getAllPropertiesSplitByComma("bdm_tax_equipment", true), filter.toArray());
        // No match raises a business error that names the equipment number; when several records
        // match, the first one loaded is used.
        if (array.length == 0) {
            throw new KDBizException(String.format(ResManager.loadKDString("设备：%s在设备列表不存在", "QueryStockHelper_2", "imc-sim-common", new Object[0]), equipNo));
        } else {
            return array[0];
        }
    }
}
