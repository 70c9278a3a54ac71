/*
 * Checks the fields that each special invoice type needs before the invoice is issued:
 * construction, real-estate lease and sale, freight, refined oil, tobacco, collected vehicle and
 * vessel tax, passenger transport and motor vehicles. Each public allE... method takes a
 * BaseInvoice and walks its header fields, its goods item list or a type-specific detail list. It
 * stops at the first broken rule by throwing MsgException, or KDBizException in the
 * vehicle-and-vessel path, with localized text placed in the bill-number templates of
 * InvoiceCheckService. Shared private helpers check the combined address length, the number of
 * digits in amounts and the required quantity and price on goods rows. Apart from two immutable
 * keyword sets there is no state, so calls do not depend on each other and can run in any order.
 */
package kd.imc.sim.common.service;

import com.google.common.collect.ImmutableSet;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.constant.table.GoodsInfoConstant;
import kd.imc.bdm.common.dto.BillFreightItemVo;
import kd.imc.bdm.common.dto.allelespecial.BillCoBuyerItemVo;
import kd.imc.bdm.common.dto.allelespecial.BillEstateSaleItemVo;
import kd.imc.bdm.common.dto.allelespecial.BillTravlerInfoVo;
import kd.imc.bdm.common.dto.allelespecial.BillVehicheVesselShipVo;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.model.BaseInvoice;
import kd.imc.bdm.common.model.BaseInvoiceItem;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.TaxUtils;
import kd.imc.sim.common.enums.SeatClassTypeEnum;
import kd.imc.sim.common.enums.TransportTypeEnum;
import kd.imc.sim.common.enums.TravelerCardTypeEnum;
import kd.imc.sim.common.model.invoice.InvoiceSpecialType;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.lang3.StringUtils;

/**
 * Stateless validator. Every check reads only its arguments and the static sets below, so one
 * instance can serve many invoices, and the methods may be called in any order.
 */
public class InvoiceAllESpecialCheckService {
    /**
     * Logger for this class. None of the checks shown writes to it; failures are reported by
     * throwing exceptions instead.
     */
    private static final Log LOGGER = LogFactory.getLog(InvoiceAllESpecialCheckService.class);

    /**
     * Allowed values for the freight item's transport type, matched exactly and as a whole string
     * by allEFreightCheck. It is public, so callers outside this class can test against the same
     * six names. Adding a value here also makes the freight error message out of date, because
     * that message lists the allowed names itself.
     */
    public static final Set<String> transportTypeSet = new ImmutableSet.Builder<String>()
            .add("铁路运输")
            .add("公路运输")
            .add("水路运输")
            .add("航空运输")
            .add("管道运输")
            .add("其它运输工具")
            .build();

    /**
     * Single-character keywords, at least one of which must appear somewhere in a header detail
     * address. They are read only by checkDetailAddress. The per-row estate check uses an inline
     * regex with the same characters instead, so the two lists have to be edited together.
     */
    private static final Set<String> detailAddressSet = new ImmutableSet.Builder<String>()
            .add("街")
            .add("路")
            .add("村")
            .add("乡")
            .add("镇")
            .add("道")
            .add("巷")
            .add("号")
            .build();

    /**
     * 建筑服务
     */
    public void allEBuildCheck(BaseInvoice invoice) {
        // 建筑服务发生地
        InvoiceCheckService.checkNull(invoice.getSimpleaddress(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("建筑服务发生地不能为空", "InvoiceAllESpecialCheckService_0", "imc-sim-common", new Object[0])));
        // 建筑服务发生地 + 详细地址长度限制为120个字符
        checkAddressLength(invoice);
        // 跨地市标志 1~1
        InvoiceCheckService.checkNull(invoice.getCrosscitysign(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("跨地市标志不能为空", "InvoiceAllESpecialCheckService_1", "imc-sim-common", new Object[0])));
        // The cross-city flag must be exactly the string "0" or "1". Values such as " 1" or "01"
        // fail, because equals does no trimming or number parsing.
        if (!"0".equals(invoice.getCrosscitysign()) && !"1".equals(invoice.getCrosscitysign()))
            throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("跨地市标志只能是0或1", "InvoiceAllESpecialCheckService_2", "imc-sim-common", new Object[0])));

        // 建筑项目名称 buildingname 1 ~ 80
        InvoiceCheckService.checkNull(invoice.getBuildingname(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("建筑项目名称不能为空", "InvoiceAllESpecialCheckService_3", "imc-sim-common", new Object[0])));
        // The length limit is passed as the last argument; here the building project name may be
        // at most 80 characters.
        InvoiceCheckService.checkStrLength(invoice.getBuildingname(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("建筑项目名称", "InvoiceAllESpecialCheckService_4", "imc-sim-common", new Object[0])), 80);
        // 土地增值税项目编号 1 ~ 20
        InvoiceCheckService.checkStrLength(invoice.getLandtaxno(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("土地增值税项目编号", "InvoiceAllESpecialCheckService_5", "imc-sim-common", new Object[0])), 20);
        // 跨区域涉税事项报验管理编号 1 ~ 100
        InvoiceCheckService.checkStrLength(invoice.getCrossCityTaxVerifyNo(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("跨区域涉税事项报验管理编号", "InvoiceAllESpecialCheckService_120", "imc-sim-common", new Object[0])), 100);
    }

    /**
     * Returns true when the text contains any one keyword from detailAddressSet. Example: a detail
     * address ending in "号" passes, while one holding only a building name without any keyword
     * fails. Blank or null input returns false instead of throwing, so callers turn it into their
     * own message.
     */
    @SdkDeprecated
    public static boolean checkDetailAddress(String detailAddress) {
        // Guards against null before contains is called, and treats whitespace-only text the same
        // as empty.
        if (StringUtils.isBlank(detailAddress)) {
            return false;
        }
        // Stops at the first keyword found; the order of the set does not change the result, only
        // how soon the loop ends.
        for (String s : detailAddressSet) {
            if (detailAddress.contains(s))
                return true;
        }
        // Reached only when no keyword appears in the address.
        return false;
    }

    /**
     * 不动产经营租赁
     */
    public void allEEstateCheck(BaseInvoice invoice) {
        // 不动产地址
        InvoiceCheckService.checkNull(invoice.getSimpleaddress(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("不动产地址不能为空", "InvoiceAllESpecialCheckService_6", "imc-sim-common", new Object[0])));
        // 不动产详细地址
        InvoiceCheckService.checkNull(invoice.getDetailaddress(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("不动产详细地址不能为空", "InvoiceAllESpecialCheckService_7", "imc-sim-common", new Object[0])));
        // checkAddressLength both enforces the 120-character limit on address plus detail address
        // and returns the detail address, which then feeds the keyword check on the next line.
        String detailAddress = checkAddressLength(invoice);
        // A header detail address without any of the eight keywords is rejected even when it is
        // within the length limit.
        if (!checkDetailAddress(detailAddress)) {
            throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("详细地址必须包含“街、路、村、乡、镇、道、巷、号”等关键词之一", "InvoiceAllESpecialCheckService_14", "imc-sim-common", new Object[0])));
        }
        // 房屋产权证书/不动产权证号 1 ~ 40
        InvoiceCheckService.checkStrLength(invoice.getEstateid(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("房屋产权证书/不动产权证号", "InvoiceAllESpecialCheckService_15", "imc-sim-common", new Object[0])), 40);
        // 跨地市标志 1~1
        InvoiceCheckService.checkNull(invoice.getCrosscitysign(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("跨地市标志不能为空", "InvoiceAllESpecialCheckService_1", "imc-sim-common", new Object[0])));
        // Same 0/1 rule for the cross-city flag as in the construction check, applied here to
        // real-estate invoices.
        if (!"0".equals(invoice.getCrosscitysign()) && !"1".equals(invoice.getCrosscitysign()))
            throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("跨地市标志只能是0或1", "InvoiceAllESpecialCheckService_2", "imc-sim-common", new Object[0])));
        // The area unit must be present, and it must then be an exact member of
        // InvoiceCheckService.areaUnitSet. Set membership compares whole strings, so a value that
        // only contains a listed unit as part of a longer text fails.
        InvoiceCheckService.checkNull(invoice.getAreaunit(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("面积单位不能为空", "InvoiceAllESpecialCheckService_16", "imc-sim-common", new Object[0])));
        if (!InvoiceCheckService.areaUnitSet.contains(invoice.getAreaunit()))
            throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("面积单位应该包含平方米、亩、㎡、平方千米、公顷、h㎡、k㎡关键词", "InvoiceAllESpecialCheckService_17", "imc-sim-common", new Object[0])));

        // "E06" takes the lease branch, which requires a certificate number and both lease dates.
        // Every other special type reaching this method takes the sale branch with its code,
        // number and amount rules.
        if ("E06".equals(invoice.getSpecialtype())) {
            // For E06 the certificate number becomes mandatory, on top of the 40-character limit
            // applied earlier to every type.
            InvoiceCheckService.checkNull(invoice.getEstateid(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("房屋产权证书/不动产权证号不能为空", "InvoiceAllESpecialCheckService_18", "imc-sim-common", new Object[0])));
            // Both lease dates are held as strings and must be non-blank. Their format and order
            // are not checked here.
            if (StringUtils.isBlank(invoice.getEndleasedate()) || StringUtils.isBlank(invoice.getStartleasedate()))
                throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("租赁起止日期不能为空", "InvoiceAllESpecialCheckService_19", "imc-sim-common", new Object[0])));
        } else {//销售
            // 不动产单元代码 estatecode 1 ~ 28
            InvoiceCheckService.checkStrLength(invoice.getEstatecode(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("不动产单元代码/网签合同备案编号", "InvoiceAllESpecialCheckService_20", "imc-sim-common", new Object[0])), 28);
            // 土地增值税项目编号 landtaxno 1 ~ 20
            InvoiceCheckService.checkStrLength(invoice.getLandtaxno(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("土地增值税项目编号", "InvoiceAllESpecialCheckService_5", "imc-sim-common", new Object[0])), 20);
            // Sale amounts may be zero but not negative; for example an approved price of -1 is
            // rejected, while 0 passes.
            if (invoice.getApprovedprice().compareTo(BigDecimal.ZERO) < 0)
                throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("核定计税价格不能小于0", "InvoiceAllESpecialCheckService_21", "imc-sim-common", new Object[0])));
            // The actual turnover amount follows the same not-negative rule as the approved price.
            if (invoice.getActualturnover().compareTo(BigDecimal.ZERO) < 0)
                throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("实际成交含税金额不能小于0", "InvoiceAllESpecialCheckService_22", "imc-sim-common", new Object[0])));
            // After the sign checks, each amount may have at most 13 integer digits; digits after
            // the decimal point are not limited here.
            checkAmountLength(invoice.getApprovedprice(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("核定计税价", "InvoiceAllESpecialCheckService_23", "imc-sim-common", new Object[0])));
            checkAmountLength(invoice.getActualturnover(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("实际成交含税金额", "InvoiceAllESpecialCheckService_24", "imc-sim-common", new Object[0])));
        }
        // Every non-"1" goods row on a real-estate invoice must carry both a unit price and a
        // quantity.
        checkItemNumAndPriceRequired(invoice);
    }

    /**
     * 货物运输
     */
    public void allEFreightCheck(BaseInvoice invoice) {
        // The freight detail list is separate from the goods item list and must hold at least one
        // row; a null list and an empty list both fail.
        List<BillFreightItemVo> freightItems = invoice.getFreightItems();
        // CollectionUtils.isEmpty treats null and empty the same, so a missing list and a list
        // with no rows give the same message.
        if (CollectionUtils.isEmpty(freightItems)) {
            throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("特种票种为货物运输时，货物运输明细必填", "InvoiceAllESpecialCheckService_27", "imc-sim-common", new Object[0])));
        }
        // Rows are checked in list order and the first bad row stops the loop, so only one error
        // is reported per call.
        for (int i = 0; i < freightItems.size(); i++) {
            // Each row is validated on its own; no field is compared across rows.
            BillFreightItemVo freightItem = freightItems.get(i);
            // Messages show 1-based row numbers, so the first list element appears as row 1.
            int seq = i + 1;
            //起运地
            InvoiceCheckService.checkNull(freightItem.getStartPlace(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("货物运输明细第%s行，起运地不能为空", "InvoiceAllESpecialCheckService_28", "imc-sim-common", new Object[0]), seq)));
            // The start place is limited to 80 characters once it is known to be present.
            InvoiceCheckService.checkLen(freightItem.getStartPlace(), 80, String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("货物运输明细第%s行，起运地不能超过80个字符", "InvoiceAllESpecialCheckService_29", "imc-sim-common", new Object[0]), seq)));
            //到达地
            InvoiceCheckService.checkNull(freightItem.getEndPlace(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("货物运输明细第%s行，到达地不能为空", "InvoiceAllESpecialCheckService_30", "imc-sim-common", new Object[0]), seq)));
            // The end place has the same 80-character limit as the start place.
            InvoiceCheckService.checkLen(freightItem.getEndPlace(), 80, String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("货物运输明细第%s行，到达地不能超过80个字符", "InvoiceAllESpecialCheckService_31", "imc-sim-common", new Object[0]), seq)));
            //运输工具种类
            InvoiceCheckService.checkNull(freightItem.getTransportType(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("货物运输明细第%s行，运输工具种类不能为空", "InvoiceAllESpecialCheckService_32", "imc-sim-common", new Object[0]), seq)));
            // Blank values are left to the null check just above, so only a non-blank value
            // outside transportTypeSet reaches this error.
            if (StringUtils.isNotBlank(freightItem.getTransportType()) && !transportTypeSet.contains(freightItem.getTransportType())) {
                // The message text lists the allowed names itself, so it must be kept in step with
                // transportTypeSet.
                throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("货物运输明细第%s行，运输工具种类应该是铁路运输、公路运输、水路运输、航空运输、管道运输、其它运输工具中的一种", "InvoiceAllESpecialCheckService_33", "imc-sim-common", new Object[0]), seq)));
            }
            //运输工具牌号
            InvoiceCheckService.checkNull(freightItem.getLicensePlate(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("货物运输明细第%s行，运输工具牌号不能为空", "InvoiceAllESpecialCheckService_34", "imc-sim-common", new Object[0]), seq)));
            // License plate numbers are limited to 40 characters, shorter than the 80 allowed for
            // place names.
            InvoiceCheckService.checkLen(freightItem.getLicensePlate(), 40, String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("货物运输明细第%s行，运输工具牌号不能超过40个字符", "InvoiceAllESpecialCheckService_35", "imc-sim-common", new Object[0]), seq)));
            //运输货物名称
            InvoiceCheckService.checkNull(freightItem.getTransportGoods(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("货物运输明细第%s行，运输货物名称不能为空", "InvoiceAllESpecialCheckService_36", "imc-sim-common", new Object[0]), seq)));
            // The transported goods name is the last field checked on each row and is limited to
            // 80 characters.
            InvoiceCheckService.checkLen(freightItem.getTransportGoods(), 80, String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("货物运输明细第%s行，运输货物名称不能超过80个字符", "InvoiceAllESpecialCheckService_37", "imc-sim-common", new Object[0]), seq)));
        }
    }

    /**
     * 不动产销售/经营租赁(收租)
     */
    public void allEEstateListCheck(BaseInvoice invoice) {
        // A negative invoice total returns at once. In that case none of the row, co-buyer or
        // price-and-quantity checks below run.
        if (BigDecimal.ZERO.compareTo(invoice.getInvoiceamount()) > 0)
            return;
        // Counts goods rows whose row type is not "1"; those are the rows that must pair
        // one-to-one with estate detail rows.
        int itemSize = 0;
        //对于明细型的，商品行数要与明细行数一致
        String specialtype = invoice.getSpecialtype();
        // Example: three goods rows, one with row type "1", give itemSize 2, so exactly two estate
        // detail rows are expected.
        for (int i = 0; i < invoice.getInvoiceItemList().size(); i++) {
            // A null row type is counted too, because it is not equal to "1".
            if(!"1".equals(invoice.getInvoiceItemList().get(i).getRowtype())) {
                itemSize++;
            }
        }
        // Estate detail rows are kept apart from the goods item list; the only link between the
        // two is the row count checked below.
        List<BillEstateSaleItemVo> esateItems = invoice.getEstateSaleItems();
        // The localized name of the special type is put into every message, so one text serves
        // both sale and lease invoices.
        String specialDescription = InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode(specialtype);
        // At least one estate detail row is required before the row counts are compared.
        if (CollectionUtils.isEmpty(esateItems)) {
            throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("特种票种为%1$s时，%1$s明细必填", "InvoiceAllESpecialCheckService_91", "imc-sim-common", new Object[0]),specialDescription)));
        }

        //对于明细型的，商品行数要与明细行数一致
        if (itemSize != esateItems.size()) {
            // A count mismatch fails the whole invoice before any single row is inspected.
            throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("%1$s发票：商品明细行数不等于%1$s明细行数", "InvoiceAllESpecialCheckService_90", "imc-sim-common", new Object[0]),specialDescription)));
        }
        // Each estate row goes through the address, lookup, length, flag and area checks, and then
        // the rules for its special type.
        for (int i = 0; i < esateItems.size(); i++) {
            // The estate row object is read repeatedly below; each field is fetched from it as
            // needed.
            BillEstateSaleItemVo estateItem = esateItems.get(i);
            // The province is required and then limited to 20 characters before the pattern match.
            InvoiceCheckService.checkNull(estateItem.getProvinceAdress(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("%1$s明细第%2$s行，不动产坐落地址（省）不能为空", "InvoiceAllESpecialCheckService_66", "imc-sim-common", new Object[0]),specialDescription, i + 1)));
            // Limits the province text to 20 characters.
            InvoiceCheckService.checkStrLength(estateItem.getProvinceAdress(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("%1$s明细第%2$s行，不动产坐落地址（省）", "InvoiceAllESpecialCheckService_92", "imc-sim-common", new Object[0]),specialDescription, i + 1)), 20);
            // matches needs the whole string to fit. Example: text ending in "省" or "自治区" passes,
            // and "北京市" passes as one of the four listed municipalities, while "北京" alone fails.
            if (!estateItem.getProvinceAdress().matches(".*?省|.*?自治区|.*?特别行政区|北京市|天津市|上海市|重庆市")) {
                // The error message names the allowed endings so the user can see why the province
                // text failed.
                String error = String.format(ResManager.loadKDString("%1$s明细第%2$s行，不动产坐落地址（省）必须以省、自治区、特别行政区、北京市、天津市、上海市、重庆市任意一个关键词结尾", "InvoiceAllESpecialCheckService_96", "imc-sim-common", new Object[0]),specialDescription, i + 1);
                // The row message goes into the bill template in the same way as the other
                // header-level errors.
                throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(),error));
            }
            // A city value, if present, is limited to 20 characters; whether it is required is
            // decided next.
            InvoiceCheckService.checkStrLength(estateItem.getCityAdreess(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("%1$s明细第%2$s行，不动产坐落地址（市）", "InvoiceAllESpecialCheckService_93", "imc-sim-common", new Object[0]), specialDescription, i + 1)), 20);
            // The city may stay empty only when the province is exactly one of these three names;
            // for any other province an empty city fails.
            if(!estateItem.getProvinceAdress().matches("香港特别行政区|澳门特别行政区|台湾省")) {
                // isEmpty lets a whitespace-only city pass this step; the pattern check below then
                // judges that value.
                if(StringUtils.isEmpty(estateItem.getCityAdreess())) {
                    // The message states both the exception for the three regions and the rule for
                    // every other province.
                    String error = String.format(ResManager.loadKDString("%1$s明细第%2$s行，当不动产坐落地址（省）为香港特别行政区、澳门特别行政区、台湾省时，不动产坐落地址（市）可为空，其他情况必填", "InvoiceAllESpecialCheckService_124", "imc-sim-common", new Object[0]),specialDescription, i + 1);
                    throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(),error));
                }
            }
            // The ending of the city is checked only when a city was given.
            if (StringUtils.isNotEmpty(estateItem.getCityAdreess())) {
                // Only these two provinces also allow a city ending in "县". Example: "重庆市" with a
                // city ending in "县" passes, while the same city under another province fails.
                if("海南省".equals(estateItem.getProvinceAdress()) || "重庆市".equals(estateItem.getProvinceAdress())){
                    // Endings allowed when the province is one of the two listed above.
                    if (!estateItem.getCityAdreess().matches(".*?市区|.*?市|.*?盟|.*?自治州|.*?区|.*?县|")) {
                        // Message for the wider list of endings, including the county ending.
                        String error = String.format(ResManager.loadKDString("%1$s明细第%2$s行，不动产坐落地址（市）必须以市、盟、自治州、地区、区、县任意一个关键词结尾", "InvoiceAllESpecialCheckService_125", "imc-sim-common", new Object[0]),specialDescription, i + 1);
                        throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), error));
                    }
                } else {
                    // Endings allowed for every other province.
                    if (!estateItem.getCityAdreess().matches(".*?市区|.*?市|.*?盟|.*?自治州|.*?区|")) {
                        // Message for the shorter list of endings.
                        String error = String.format(ResManager.loadKDString("%1$s明细第%2$s行，不动产坐落地址（市）必须以市、盟、自治州、地区、区任意一个关键词结尾", "InvoiceAllESpecialCheckService_97", "imc-sim-common", new Object[0]), specialDescription, i + 1);
                        throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), error));
                    }
                }
            }

            // The row's detail address is required and limited to 80 characters. Its keyword rule
            // matches the header rule applied by checkDetailAddress.
            InvoiceCheckService.checkNull(estateItem.getDetailAddress(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("%1$s明细第%2$s行，不动产详细地址不能为空", "InvoiceAllESpecialCheckService_67", "imc-sim-common", new Object[0]),specialDescription, i + 1)));
            // Limits the detail address to 80 characters.
            InvoiceCheckService.checkStrLength(estateItem.getDetailAddress(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("%1$s明细第%2$s行，不动产详细地址", "InvoiceAllESpecialCheckService_94", "imc-sim-common", new Object[0]),specialDescription, i + 1)), 80);
            // The pattern needs one keyword character anywhere in the detail address, with any
            // text before and after it.
            if (!estateItem.getDetailAddress().matches("(?i).*(?:街|路|村|乡|镇|道|巷|号).*")) {
                // The message lists the keywords so the user knows what the detail address lacks.
                String error = String.format(ResManager.loadKDString("%1$s明细第%2$s行，不动产详细地址必须包含街、路、村、 乡、镇、道、巷、号等任意一个关键词", "InvoiceAllESpecialCheckService_98", "imc-sim-common", new Object[0]),specialDescription, i + 1);
                // The row message is again wrapped in the bill template.
                throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(),error));
            }

            // Builds the short address as province plus city; it is used both for the
            // administrative-division lookup and for the combined length limit.
            String simpleAddress = estateItem.getProvinceAdress();
            // An empty city adds nothing, so the short address is just the province.
            if (StringUtils.isEmpty(estateItem.getCityAdreess())) {
                // Appending an empty string leaves the short address as the province alone.
                simpleAddress += "";
            } else {
                // Appends the city directly after the province, with no separator.
                simpleAddress += estateItem.getCityAdreess();
            }
            // The lookup runs only when both province and city are present. Rows for the three
            // regions with an empty city skip it.
            if (StringUtils.isNotEmpty(estateItem.getProvinceAdress()) && StringUtils.isNotEmpty(estateItem.getCityAdreess())) {
                // 按省市简单地址匹配行政区划基础资料
                DynamicObject adminDivision = BusinessDataServiceHelper.loadSingleFromCache("bdm_admindivision",
                    new QFilter("name", "like", simpleAddress + "%").toArray());
                // No record in bdm_admindivision whose name starts with province plus city means
                // this pair is rejected.
                if(adminDivision == null)  {
                    // The message asks the user to check the province and city text against the
                    // base data.
                    String error = String.format(ResManager.loadKDString("%1$s明细第%2$s行，未匹配到对应【省市区县】基础资料信息，请检查数据", "InvoiceAllESpecialCheckService_95", "imc-sim-common", new Object[0]),specialDescription, i + 1);
                    // The lookup failure is reported with the bill number like the other errors.
                    throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), error));
                }
            }

            // Example: a 3-character province, a 3-character city and a 115-character detail
            // address give 121, which exceeds the limit. The per-field limits of 20, 20 and 80
            // alone would still allow this.
            int totalLength = (simpleAddress + estateItem.getDetailAddress()).length();
            // Limit of 120 characters for short address plus detail address; 120 itself passes.
            if (totalLength > 120) {
                throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("%1$s明细第%2$s行，省市区县+具体地址长度限制为120个字符", "InvoiceAllESpecialCheckService_68", "imc-sim-common", new Object[0]),specialDescription, i + 1)));
            }
            // The certificate number is limited to 40 characters for every row; it is required
            // only in the E06 branch below.
            InvoiceCheckService.checkStrLength(estateItem.getEstateId(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("%1$s明细第%2$s行，房屋产权证书/不动产权证号", "InvoiceAllESpecialCheckService_69", "imc-sim-common", new Object[0]),specialDescription, i + 1)), 40);
            // The row's cross-city flag must be present and exactly "0" or "1", like the header
            // flag.
            InvoiceCheckService.checkNull(estateItem.getCrossCitySign(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("%1$s明细第%2$s行，跨地市标志不能为空", "InvoiceAllESpecialCheckService_70", "imc-sim-common", new Object[0]),specialDescription, i + 1)));
            // Any value other than exactly "0" or "1" fails, including values with spaces.
            if (!"0".equals(estateItem.getCrossCitySign()) && !"1".equals(estateItem.getCrossCitySign())) {
                // Rejects the row's cross-city flag when it is not exactly "0" or "1".
                throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("%1$s明细第%2$s行，跨地市标志只能是0或1", "InvoiceAllESpecialCheckService_71", "imc-sim-common", new Object[0]),specialDescription, i + 1)));
            }
            // The area unit must be present and then be an exact member of
            // InvoiceCheckService.areaUnitSet, as in the header check.
            InvoiceCheckService.checkNull(estateItem.getAreaunit(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("%1$s明细第%2$s行，面积单位不能为空", "InvoiceAllESpecialCheckService_72", "imc-sim-common", new Object[0]), specialDescription,i + 1)));
            // Set membership compares whole strings, so a longer text that only contains a unit
            // fails.
            if (!InvoiceCheckService.areaUnitSet.contains(estateItem.getAreaunit()))
                throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("%1$s明细第%2$s行，面积单位应该包含平方米、亩、㎡、平方千米、公顷、h㎡、k㎡关键词", "InvoiceAllESpecialCheckService_73", "imc-sim-common", new Object[0]),specialDescription, i + 1)));


            // The E05 branch applies only length and sign limits to sale fields; none of these
            // fields is required here.
            if ("E05".equals(specialtype)){
                // 不动产单元代码 estatecode 1 ~ 28
                InvoiceCheckService.checkStrLength(estateItem.getEstateCode(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("不动产销售明细第%s行，不动产单元代码", "InvoiceAllESpecialCheckService_74", "imc-sim-common", new Object[0]),i + 1)), 28);
                // 网签合同备案编号 1 ~ 28
                InvoiceCheckService.checkStrLength(estateItem.getOnLineContracteNo(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("不动产销售明细第%s行，网签合同备案编号", "InvoiceAllESpecialCheckService_75", "imc-sim-common", new Object[0]),i + 1)), 28);
                // 土地增值税项目编号 landtaxno 1 ~ 20
                InvoiceCheckService.checkStrLength(estateItem.getLandTaxNo(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("不动产销售明细第%s行，土地增值税项目编号", "InvoiceAllESpecialCheckService_76", "imc-sim-common", new Object[0]),i + 1)), 20);
                // Null amounts are skipped; only a value below zero fails. checkAmountLength also
                // returns early on null.
                if (null != estateItem.getApprovedPrice() && estateItem.getApprovedPrice().compareTo(BigDecimal.ZERO) < 0)
                    throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("不动产销售明细第%s行，核定计税价格不能小于0", "InvoiceAllESpecialCheckService_77", "imc-sim-common", new Object[0]),i + 1)));
                // The actual turnover follows the same null-skip and not-negative rule as the
                // approved price.
                if (null != estateItem.getActualTurnover() && estateItem.getActualTurnover().compareTo(BigDecimal.ZERO) < 0)
                    throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("不动产销售明细第%s行，实际成交含税金额不能小于0", "InvoiceAllESpecialCheckService_78", "imc-sim-common", new Object[0]),i + 1)));
                // At most 13 integer digits for the approved price on this row.
                checkAmountLength(estateItem.getApprovedPrice(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("不动产销售明细第%s行，核定计税价", "InvoiceAllESpecialCheckService_79", "imc-sim-common", new Object[0]),i + 1)));
                // At most 13 integer digits for the actual turnover on this row.
                checkAmountLength(estateItem.getActualTurnover(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("不动产销售明细第%s行，实际成交含税金额", "InvoiceAllESpecialCheckService_80", "imc-sim-common", new Object[0]),i + 1)));
            }
            // For E06 each row needs a certificate number and both lease dates. These messages
            // carry no row number, so the user is not told which row failed.
            if ("E06".equals(specialtype)){
                // The certificate number is required on every E06 row.
                InvoiceCheckService.checkNull(estateItem.getEstateId(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("房屋产权证书/不动产权证号不能为空", "InvoiceAllESpecialCheckService_18", "imc-sim-common", new Object[0])));
                // Both lease dates must be non-blank strings; their format and order are not
                // checked.
                if (StringUtils.isBlank(estateItem.getEndLeaseDate()) || StringUtils.isBlank(estateItem.getStartLeaseDate()))
                    throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("租赁起止日期不能为空", "InvoiceAllESpecialCheckService_19", "imc-sim-common", new Object[0])));
            }

        }

        // Co-buyer rules apply only to E05 invoices with a non-blank flag; a blank flag skips them
        // entirely.
        if(StringUtils.isNotBlank(invoice.getCoBuyerFlag()) && "E05".equals(invoice.getSpecialtype())) {
            // The co-buyer flag may only be exactly "0" or "1".
            if(!"0".equals(invoice.getCoBuyerFlag()) && !"1".equals(invoice.getCoBuyerFlag())) {
                // Rejects any other co-buyer flag value.
                throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("不动产销售多方共同购买标志只能是0或1", "InvoiceAllESpecialCheckService_81", "imc-sim-common", new Object[0])));
            }
            // A flag of "1" requires a non-empty co-buyer list; with "0" the list is not checked.
            if("1".equals(invoice.getCoBuyerFlag())) {
                // A null list and an empty list both fail.
                if(CollectionUtils.isEmpty(invoice.getCoBuyerItems())) {
                    // Message for a missing co-buyer list when the flag is "1".
                    throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("不动产销售多方共同购买标志为1时共同购买方内容不能为空", "InvoiceAllESpecialCheckService_82", "imc-sim-common", new Object[0])));
                }
            }
            // Once the list is known to be non-empty, each co-buyer row is checked.
            if("1".equals(invoice.getCoBuyerFlag())) {
                // Rows are checked in order, and the first failing rule stops the loop.
                for (int i = 0; i < invoice.getCoBuyerItems().size(); i++) {
                    // The row number for the message is passed to loadKDString as its argument
                    // array.
                    InvoiceCheckService.checkNull(invoice.getCoBuyerItems().get(i).getCoBuyer(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("不动产销售多方共同购买明细第%s行，共同购买方不能为空", "InvoiceAllESpecialCheckService_86", "imc-sim-common", new Object[]{i + 1})));
                    // Runs after the null check, so it sees only a value that passed that check.
                    // The name may contain only CJK unified ideographs and ASCII letters; spaces,
                    // digits and punctuation fail.
                    if (!invoice.getCoBuyerItems().get(i).getCoBuyer().matches("[\\u4e00-\\u9fa5a-zA-Z]+")) {
                        // Message for a co-buyer name with other characters.
                        throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("不动产销售多方共同购买明细第%s行，共同购买方只能填写汉字、英文大小写", "InvoiceAllESpecialCheckService_89", "imc-sim-common", new Object[]{i + 1})));
                    }
                    // The card type is required on every co-buyer row.
                    InvoiceCheckService.checkNull(invoice.getCoBuyerItems().get(i).getCardType(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("不动产销售多方共同购买明细第%s行，证件类型不能为空", "InvoiceAllESpecialCheckService_87", "imc-sim-common", new Object[]{i + 1})));
                    // The card number is required on every co-buyer row.
                    InvoiceCheckService.checkNull(invoice.getCoBuyerItems().get(i).getCardNo(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("不动产销售多方共同购买明细第%s行，证件号码不能为空", "InvoiceAllESpecialCheckService_88", "imc-sim-common", new Object[]{i + 1})));
                    // The co-buyer name is limited to 100 characters.
                    InvoiceCheckService.checkStrLength(invoice.getCoBuyerItems().get(i).getCoBuyer(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("不动产销售多方共同购买明细第%s行，共同购买方", "InvoiceAllESpecialCheckService_83", "imc-sim-common", new Object[]{i + 1})), 100);
                    // The card type is limited to 3 characters.
                    InvoiceCheckService.checkStrLength(invoice.getCoBuyerItems().get(i).getCardType(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("不动产销售多方共同购买明细第%s行，证件类型", "InvoiceAllESpecialCheckService_84", "imc-sim-common", new Object[]{i + 1})), 3);
                    // The card number is limited to 20 characters.
                    InvoiceCheckService.checkStrLength(invoice.getCoBuyerItems().get(i).getCardNo(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("不动产销售多方共同购买明细第%s行，证件号码", "InvoiceAllESpecialCheckService_85", "imc-sim-common", new Object[]{i + 1})), 20);
                }
            }
        }
        // Runs only after all estate and co-buyer rules pass, so a price or quantity error is
        // reported last.
        checkItemNumAndPriceRequired(invoice);
    }


    /**
     * Requires a unit price and a quantity on every goods row whose row type is not "1". The first
     * row that BigDecimalUtil.compareZero flags stops the check.
     */
    private void checkItemNumAndPriceRequired(BaseInvoice invoice) {
        // Reads the invoice's goods rows directly; an empty list means nothing is checked.
        List<BaseInvoiceItem> items = invoice.getInvoiceItemList();
        // index counts every row, skipped ones included, so the number in a message is the
        // position in the full list. Example: a failure on the third element reports 3 even if the
        // second was skipped.
        int index = 0;
        // Walks the goods rows in list order.
        for (BaseInvoiceItem item : items) {
            // The counter goes up before the skip test, so skipped rows still take a position.
            index++;
            // Rows of type "1" carry no price or quantity requirement and are skipped.
            if ("1".equals(item.getRowtype())) {
                // Moves on to the next row.
                continue;
            }
            // 商品单价必填
            BigDecimal unitprice = item.getUnitprice();
            // BigDecimalUtil.compareZero decides what counts as a missing price.
            if(BigDecimalUtil.compareZero(unitprice)){
                // The item template takes the bill number, the 1-based row position and the
                // message.
                throw new MsgException(String.format(InvoiceCheckService.BILL_ITEM_ERROR_TEMPLATE(), invoice.getBillno(), index, ResManager.loadKDString("单价必填", "InvoiceAllESpecialCheckService_25", "imc-sim-common", new Object[0])));
            }
            // 商品数量必填
            BigDecimal num = item.getNum();
            // Same rule for the quantity as for the price.
            if(BigDecimalUtil.compareZero(num)){
                // Reports the row position and the quantity message.
                throw new MsgException(String.format(InvoiceCheckService.BILL_ITEM_ERROR_TEMPLATE(), invoice.getBillno(), index, ResManager.loadKDString("数量必填", "InvoiceAllESpecialCheckService_26", "imc-sim-common", new Object[0])));
            }
        }
    }


    /**
     * 校验地址+详细地址长度，返回详细地址
     */
    private String checkAddressLength(BaseInvoice invoice) {
        // Java string concatenation turns a null part into the four characters "null". Example: a
        // 10-character address with a null detail address counts as 14.
        int totalLength = (invoice.getSimpleaddress() + invoice.getDetailaddress()).length();
        // Limit of 120 characters; exactly 120 passes.
        if (totalLength > 120) {
            // This message has no field name, since only the combined length is at fault.
            throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("省市区县+具体地址长度限制为120个字符", "InvoiceAllESpecialCheckService_38", "imc-sim-common", new Object[0])));
        }
        // Returns the detail address unchanged, so the caller can check it without reading it from
        // the invoice again.
        return invoice.getDetailaddress();
    }


    /**
     * 校验长度
     */
    private void checkAmountLength(BigDecimal amount, String name) {
        // A null amount is treated as nothing to check, so the optional amounts above can be
        // passed in directly.
        if (null == amount) {
            return;
        }
        // toPlainString avoids exponent notation, so the digits counted are the real integer
        // digits.
        String inputValueStr = amount.toPlainString();
        // The minus sign is removed so that it is not counted as a digit.
        String replacedStr = inputValueStr.replace("-", "");
        // With no decimal point the whole string is the integer part. The split below gives the
        // same result in that case.
        if (!inputValueStr.contains(".")) {
            // More than 13 digits fails when there is no decimal point.
            if (replacedStr.length() > 13) {
                // The message shows the field name and the amount as given.
                throw new MsgException(String.format(ResManager.loadKDString("%1$s[%2$s]整数位超长,整数位最多13位", "InvoiceAllESpecialCheckService_39", "imc-sim-common", new Object[0]), name, amount));
            }
        }
        // Only the part before the decimal point is counted. Example: 12345678901234.5 has 14
        // integer digits and fails, while 1234567890123.99 has 13 and passes.
        String[] array = replacedStr.split("\\.");
        // More than 13 integer digits fails.
        if (array[0].length() > 13) {
            // Same message as the branch above.
            throw new MsgException(String.format(ResManager.loadKDString("%1$s[%2$s]整数位超长,整数位最多13位", "InvoiceAllESpecialCheckService_39", "imc-sim-common", new Object[0]), name, amount));
        }
    }

    /**
     * 校验长度
     */
    private void checkAmountLength(BigDecimal amount, String msg, int num) {
        // Unlike the two-argument version, a null amount fails here with the caller's message.
        if (amount == null) {
            throw new MsgException(msg);
        }

        // 使用stripTrailingZeros()方法去掉小数点后的所有0
        String inputValueStr = amount.stripTrailingZeros().toPlainString();
        // 去掉输入字符串中的所有小数点
        inputValueStr = inputValueStr.replace(".", "");
        // Counts integer and fractional digits together. Example: 123.4500 becomes "123.45", then
        // "12345", which is 5 characters. A minus sign would still count, because only the point
        // is removed.
        if (inputValueStr.length() > num) {
            // Fails when the total digit count is above the given limit.
            throw new MsgException(msg);
        }
    }

    /**
     * 是否是数字
     */
    private void checkAmountRule(BigDecimal amount, String msg) {
        // A null amount fails with the same message as a value that cannot be parsed.
        if (amount == null) {
            throw new MsgException(msg);
        }
        // Parses the decimal's text form as a double; any exception is turned into the caller's
        // message.
        try {
            // The parsed value is thrown away; only success or failure matters.
            Double.parseDouble(amount.toString());
        } catch (Exception e) {
            // Throws the caller's message in place of the parse exception.
            throw new MsgException(msg);
        }
    }

    /**
     * 成品油
     */
    public void allEOilCheck(BaseInvoice invoice) {
        // Throws only when all three hold: the invoice type is not the all-electronic kind, the
        // seller's tax number is not an oil enterprise, and the special type is "E01".
        if (!InvoiceUtils.isAllEInvoice(invoice.getInvoicetype()) && !TaxUtils.isOilEnterpriseByTaxNo(invoice.getSalertaxno()) && "E01".equals(invoice.getSpecialtype())) {
            // The message tells the user where to set the oil qualification in enterprise
            // management.
            throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("销售方不是成品油企业，不能开具成品油类明细发票。请在发票云→基础资料→企业管理中，配置相关资质", "InvoiceAllESpecialCheckService_40", "imc-sim-common", new Object[0])));
        }

        // The goods rows are checked only when the special type is "E01".
        List<BaseInvoiceItem> invoiceItems = invoice.getInvoiceItemList();
        // The row position counts skipped rows too, as in checkItemNumAndPriceRequired.
        int index = 0;
        // Walks every goods row in order.
        for (BaseInvoiceItem item : invoiceItems) {
            // The counter goes up before the skip test.
            index++;
            // For any special type other than E01, every row is skipped and the method ends
            // without further checks.
            if (StringUtils.equals(item.getRowtype(), "1") || !"E01".equals(invoice.getSpecialtype())) {
                continue;
            }
            // Unit text of the goods row.
            String xmdw = item.getUnit(); //项目单位
            // Quantity of the goods row.
            BigDecimal xmsl = item.getNum();
            // An empty unit, or one not in the list from GoodsInfoConstant.getOilUnit, fails; the
            // list is compared by exact string.
            if (StringUtils.isEmpty(xmdw) || !Arrays.asList(GoodsInfoConstant.getOilUnit()).contains(xmdw)) {
                // Message for a unit outside the allowed oil units.
                throw new MsgException(String.format(InvoiceCheckService.BILL_ITEM_ERROR_TEMPLATE(), invoice.getBillno(), index, ResManager.loadKDString("请按要求填写\"单位\"。成品油只能使用“吨”或“升”为单位！", "InvoiceAllESpecialCheckService_41", "imc-sim-common", new Object[0])));
            }

            // The quantity must be present and not equal to zero; a negative quantity passes this
            // check.
            if (null == xmsl || 0 == BigDecimal.valueOf(0).compareTo(xmsl)) {
                // Message for a missing or zero quantity.
                throw new MsgException(String.format(InvoiceCheckService.BILL_ITEM_ERROR_TEMPLATE(), invoice.getBillno(), index, ResManager.loadKDString("请按要求填写\"数量\"。成品油明细的\"数量\"不能为空或者\"0\"", "InvoiceAllESpecialCheckService_42", "imc-sim-common", new Object[0])));
            }
        }
    }


    /**
     * 卷烟
     */
    public void allETobaccoCheck(BaseInvoice invoice) {
        // Looks up the tobacco qualification for the seller's tax number.
        boolean isTobaccoEnterprise = TaxUtils.isTobaccoEnterprise(invoice.getSalertaxno());
        // Fails only when the invoice type is not all-electronic and the seller lacks the tobacco
        // qualification; all-electronic invoices pass regardless.
        if (!InvoiceUtils.isAllEInvoice(invoice.getInvoicetype()) && !isTobaccoEnterprise) {
            // The message tells the user where to set the tobacco qualification.
            throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("当前企业不具备卷烟资质，请在发票云→基础资料→企业管理中，配置相关资质", "InvoiceAllESpecialCheckService_43", "imc-sim-common", new Object[0])));
        }
    }

    /**
     * Checks each traveler row against enums: the card type and transport type codes must exist,
     * and flight, train and ship rows need a seat class valid for that transport type. It is
     * called from dealCheckTravelerItemMethod after the field checks.
     */
    public void dealCheckTravelerIsMatchMethod(List<BillTravlerInfoVo> travlerInfoList) {
        // 校验证件类型、交通工具类型是否存在，以及交通工具类型与座位等级是否匹配
        int row = 0;
        // Walks the traveler rows in order.
        for (BillTravlerInfoVo billTravlerInfoVo : travlerInfoList) {
            // The card type code is looked up in TravelerCardTypeEnum.
            String cardType = billTravlerInfoVo.getCardType();
            // The transport type code is looked up in TransportTypeEnum.
            String transportType = billTravlerInfoVo.getTransportType();
            // The seat class is required only for flight, train and ship.
            String seatClass = billTravlerInfoVo.getSeatClass();
            // Counts rows from 1 for the messages.
            row++;

            // An unknown card type code fails before the transport type is looked at.
            TravelerCardTypeEnum travelerCardTypeEnum = TravelerCardTypeEnum.getByCode(cardType);
            // A null from getByCode means the code is not known.
            if (travelerCardTypeEnum == null) {
                // These messages are taken from a different resource group than the rest of this
                // class.
                String errorMsg = String.format(ResManager.loadKDString("当前第%s行的证件类型不存在！", "InvoiceOriginalFormPlugin_51", "imc-sim-formplugin", new Object[0]), row);
                // Throws without the bill-number template.
                throw new MsgException(errorMsg);
            }

            // An unknown transport type code fails next.
            TransportTypeEnum transportTypeEnum = TransportTypeEnum.getByCode(transportType);
            // A null from getByCode means the code is not known.
            if (transportTypeEnum == null) {
                // Message for an unknown transport type.
                String errorMsg = String.format(ResManager.loadKDString("当前第%s行的交通类型不存在！", "InvoiceOriginalFormPlugin_52", "imc-sim-formplugin", new Object[0]), row);
                // Throws without the bill-number template.
                throw new MsgException(errorMsg);
            }

            // Only these three transport types carry a seat class; other types skip both checks
            // below.
            if (TransportTypeEnum.FLIGHT.getCode().equals(transportType)
                    || TransportTypeEnum.TRAIN.getCode().equals(transportType)
                    || TransportTypeEnum.SHIP.getCode().equals(transportType)) {

                // A blank seat class fails for these three types.
                if (StringUtils.isBlank(seatClass)) {
                    // Message for a missing seat class.
                    String errorMsg = String.format(ResManager.loadKDString("当前第%s行的座位等级为空！", "InvoiceOriginalFormPlugin_49", "imc-sim-formplugin", new Object[0]), row);
                    // Throws without the bill-number template.
                    throw new MsgException(errorMsg);
                }

                // Example: a train row whose seat class is not among the train seat class names
                // from SeatClassTypeEnum fails, even if that name is valid for flights.
                List<String> list = SeatClassTypeEnum.getSeatClassNameByCode(transportType);
                // An exact string match against the list for this transport type.
                if (!list.contains(seatClass)) {
                    // Message for a seat class that does not fit the transport type.
                    String errorMsg = String.format(ResManager.loadKDString("当前第%s行的交通工具类与座位等级两者不匹配！", "InvoiceOriginalFormPlugin_50", "imc-sim-formplugin", new Object[0]), row);
                    // Throws without the bill-number template.
                    throw new MsgException(errorMsg);
                }
            }
        }
    }

    /**
     * The collected vehicle-and-vessel-tax type is accepted only on the all-electronic normal
     * invoice type. Goods rows are checked before the tax detail rows.
     */
    public void allEVesselVehicheCheck(BaseInvoice baseInvoice) {
        // The invoice type is compared with the ALL_E_NORMAL code.
        String invoiceType = baseInvoice.getInvoicetype();
        // Any other invoice type fails at once.
        if(!InvoiceType.ALL_E_NORMAL.getTypeCode().equals(invoiceType)) {
            // This path throws KDBizException rather than MsgException, so callers that catch only
            // one of them will handle it differently.
            throw new KDBizException(ResManager.loadKDString("代收车船税特殊票种只允许开具数电票（普通发票）", "BillValidaterHelper_131", "imc-sim-service", new Object[0]));
        }
        //校验商品明细单位
        dealCheckInvoiceItemMethod(baseInvoice.getBillno(), baseInvoice.getInvoiceItemList());
        //校验明细信息
        dealCheckVesselVehicheItemMethod(baseInvoice.getBillno(), baseInvoice.getVehicheVesselShipList());
    }

    /**
     * 校验单据的分录,商品行单位栏为辆
     */
    private void dealCheckInvoiceItemMethod(String billNo, List<BaseInvoiceItem> invoiceItemList) {
        // An empty or null list passes without checks.
        if (invoiceItemList == null || invoiceItemList.size() == 0) {
            return;
        }
        // Walks every goods row in order.
        for (BaseInvoiceItem baseInvoiceItem : invoiceItemList) {
            // Unit text of the row.
            String unit = baseInvoiceItem.getUnit();
            // Row type decides whether the row is checked.
            String rowtype = baseInvoiceItem.getRowtype();
            // Rows of any other type are skipped.
            if(!"0".equals(rowtype) && !"2".equals(rowtype)) {
                // Moves on to the next row.
                continue;
            }
            // The unit must be exactly "辆"; a null or blank unit fails too.
            if (!"辆".equals(unit)) {
                // This message carries the bill number but no row position.
                throw new MsgException(String.format(ResManager.loadKDString("单据编号：%s,单位栏必须为:辆", "InvoiceAllESpecialCheckService_114", "imc-sim-common", new Object[0]), billNo));
            }
        }
    }
    /**
     * 校验代收车船税信息
     */
    public void dealCheckVesselVehicheItemMethod(String billNo, List<BillVehicheVesselShipVo> vehicheVesselShipList) {
        // A null or empty list fails with KDBizException.
        if (vehicheVesselShipList == null || vehicheVesselShipList.size() == 0) {
            // Message for a missing detail list.
            throw new KDBizException(String.format(ResManager.loadKDString("特殊票种类型为：代收车船税时，明细分录数据不能为空!", "BillValidaterHelper_134", "imc-sim-service", new Object[0]), billNo));
        }
        // More than one row fails with MsgException, so the loop below runs once.
        if (vehicheVesselShipList.size() > 1) {
            // This message carries no bill number.
            throw new MsgException(ResManager.loadKDString("代收车船税分录数据只限一行", "BillValidaterHelper_130", "imc-sim-service", new Object[0]));
        }
        // The bill template is read once and reused for every message on the row.
        String templateErrorType = InvoiceCheckService.BILL_ERROR_TEMPLATE();
        // Runs once, since the size was limited to one row above.
        for (int i = 0; i < vehicheVesselShipList.size(); i++) {
            // The single detail row.
            BillVehicheVesselShipVo billVehicheVesselShipVo = vehicheVesselShipList.get(i);
            // 1-based row number for the messages.
            int seq = i + 1;

            // 保险单号
            String policyNoError = String.format(ResManager.loadKDString("代收车船税明细第%s行，保险单号不能为空", "InvoiceAllESpecialCheckService_99", "imc-sim-common", new Object[0]), seq);
            // The policy number is required.
            InvoiceCheckService.checkNull(billVehicheVesselShipVo.getPolicyNo(), String.format(templateErrorType, billNo, policyNoError));
            // Message for a policy number over 40 characters.
            String policyNoLenError = String.format(ResManager.loadKDString("代收车船税明细第%s行，保险单号不能超过40个字符", "InvoiceAllESpecialCheckService_100", "imc-sim-common", new Object[0]), seq);
            // The policy number is limited to 40 characters.
            InvoiceCheckService.checkLen(billVehicheVesselShipVo.getPolicyNo(), 40, String.format(templateErrorType, billNo, policyNoLenError));

            // 车牌号/船舶登记号
            String shipsNoError = String.format(ResManager.loadKDString("代收车船税明细第%s行，车牌号/船舶登记号不能为空", "InvoiceAllESpecialCheckService_101", "imc-sim-common", new Object[0]), seq);
            // The plate or vessel registration number is required.
            InvoiceCheckService.checkNull(billVehicheVesselShipVo.getShipsNo(), String.format(templateErrorType, billNo, shipsNoError));
            // Message for a plate or registration number over 40 characters.
            String shipsNoLenError = String.format(ResManager.loadKDString("代收车船税明细第%s行，车牌号/船舶登记号不能超过40个字符", "InvoiceAllESpecialCheckService_102", "imc-sim-common", new Object[0]), seq);
            // It is limited to 40 characters.
            InvoiceCheckService.checkLen(billVehicheVesselShipVo.getShipsNo(), 40, String.format(templateErrorType, billNo, shipsNoLenError));

            // 税款所属期起
            String periodStartDateError = String.format(ResManager.loadKDString("代收车船税明细第%s行，税款所属期起不能为空", "InvoiceAllESpecialCheckService_118", "imc-sim-common", new Object[0]), seq);
            // Both period dates are checked for null first, so DateUtils.format below is not
            // called on null.
            if(billVehicheVesselShipVo.getPeriodStartDate() == null){
                // Throws when the period start is missing.
                throw new MsgException(String.format(templateErrorType, billNo, periodStartDateError));
            }
            // Message for a missing period end.
            String periodEndDateError = String.format(ResManager.loadKDString("代收车船税明细第%s行，税款所属期止不能为空", "InvoiceAllESpecialCheckService_119", "imc-sim-common", new Object[0]), seq);
            // Throws when the period end is missing.
            if(billVehicheVesselShipVo.getPeriodEndDate() == null){
                // Throws the period-end message.
                throw new MsgException(String.format(templateErrorType, billNo, periodEndDateError));
            }
            // Joins the two dates into one "yyyy-MM yyyy-MM" string with a single space; the
            // format and order checks below read this string.
            String periodDate = DateUtils.format(billVehicheVesselShipVo.getPeriodStartDate(),"yyyy-MM") + " " + DateUtils.format(billVehicheVesselShipVo.getPeriodEndDate(),"yyyy-MM");

            // 税款所属期
            String periodDateError = String.format(ResManager.loadKDString("代收车船税明细第%s行，税款所属期不能为空", "InvoiceAllESpecialCheckService_103", "imc-sim-common", new Object[0]), seq);
            // Checks that the built period string is present.
            InvoiceCheckService.checkNull(periodDate, String.format(templateErrorType, billNo, periodDateError));
            // Message for a period string in the wrong format.
            String periodDateLenError = String.format(ResManager.loadKDString("代收车船税明细第%s行，税款所属期格式不正确，必须是：yyyy-MM+空格+yyyy-MM", "InvoiceAllESpecialCheckService_104", "imc-sim-common", new Object[0]), seq);
            // The format check runs on the joined string, not on the two date fields.
            InvoiceCheckService.checkFormat(periodDate, String.format(templateErrorType, billNo, periodDateLenError));
            // Message for an end month earlier than the start month.
            String periodDateComparedError = String.format(ResManager.loadKDString("代收车船税明细第%s行，税款所属期结束日期不能够早于开始日期", "InvoiceAllESpecialCheckService_113", "imc-sim-common", new Object[0]), seq);
            // The order check then compares the two halves of the same string.
            InvoiceCheckService.checkComparedDate(periodDate, String.format(templateErrorType, billNo, periodDateComparedError));

            // 车辆识别代码/车架号码
            String vehicelCodeError = String.format(ResManager.loadKDString("代收车船税明细第%s行，车辆识别代码/车架号码不能为空", "InvoiceAllESpecialCheckService_105", "imc-sim-common", new Object[0]), seq);
            // The vehicle identification code is required.
            InvoiceCheckService.checkNull(billVehicheVesselShipVo.getVehicleCode(), String.format(templateErrorType, billNo, vehicelCodeError));
            // Message for a vehicle code over 17 characters.
            String vehicelCodeLenError = String.format(ResManager.loadKDString("代收车船税明细第%s行，车辆识别代码/车架号码不能超过17个字符", "InvoiceAllESpecialCheckService_106", "imc-sim-common", new Object[0]), seq);
            // The vehicle code is limited to 17 characters.
            InvoiceCheckService.checkLen(billVehicheVesselShipVo.getVehicleCode(), 17, String.format(templateErrorType, billNo, vehicelCodeLenError));

            // 代收车船税金额
            String vehicleVesselAmountError = String.format(ResManager.loadKDString("代收车船税明细第%s行，代收车船税金额不能为空", "InvoiceAllESpecialCheckService_107", "imc-sim-common", new Object[0]), seq);
            // The tax amount must be present.
            InvoiceCheckService.checkAmountNull(billVehicheVesselShipVo.getVehicleVesselAmount(), String.format(templateErrorType, billNo, vehicleVesselAmountError));
            // Message for a tax amount that is not a number.
            String amountError = String.format(ResManager.loadKDString("代收车船税明细第%s行，代收车船税金额必须是数字", "InvoiceAllESpecialCheckService_115", "imc-sim-common", new Object[0]), seq);
            // The tax amount must parse as a number.
            checkAmountRule(billVehicheVesselShipVo.getVehicleVesselAmount(), String.format(templateErrorType, billNo, amountError));
            // Message for a tax amount with too many digits.
            String vehicleVesselAmountLenError = String.format(ResManager.loadKDString("代收车船税明细第%s行，代收车船税金额不能够超过13位", "InvoiceAllESpecialCheckService_108", "imc-sim-common", new Object[0]), seq);
            // At most 13 digits counting both sides of the decimal point, unlike the two-argument
            // version that counts only integer digits.
            checkAmountLength(billVehicheVesselShipVo.getVehicleVesselAmount(), String.format(templateErrorType, billNo, vehicleVesselAmountLenError), 13);

            // 滞纳金金额
            String vehicleLateAmountError = String.format(ResManager.loadKDString("代收车船税明细第%s行，滞纳金金额不能为空", "InvoiceAllESpecialCheckService_109", "imc-sim-common", new Object[0]), seq);
            // The late-fee amount must be present.
            InvoiceCheckService.checkAmountNull(billVehicheVesselShipVo.getVehicleLateAmount(), String.format(templateErrorType, billNo, vehicleLateAmountError));
            // The amountError variable is reused for the late-fee message.
            amountError = String.format(ResManager.loadKDString("代收车船税明细第%s行，滞纳金金额必须是数字", "InvoiceAllESpecialCheckService_116", "imc-sim-common", new Object[0]), seq);
            // Runs the number check with the late-fee message.
            checkAmountRule(billVehicheVesselShipVo.getVehicleVesselAmount(), String.format(templateErrorType, billNo, amountError));
            // Message for a late-fee amount with too many digits.
            String vehicleLateAmountLenError = String.format(ResManager.loadKDString("代收车船税明细第%s行，滞纳金金额不能够超过13位", "InvoiceAllESpecialCheckService_110", "imc-sim-common", new Object[0]), seq);
            // The late-fee amount is limited to 13 digits in total.
            checkAmountLength(billVehicheVesselShipVo.getVehicleLateAmount(), String.format(templateErrorType, billNo, vehicleLateAmountLenError), 13);

            // 合计金额
            String totalAmountError = String.format(ResManager.loadKDString("代收车船税明细第%s行，合计金额不能为空", "InvoiceAllESpecialCheckService_111", "imc-sim-common", new Object[0]), seq);
            // The total amount must be present.
            InvoiceCheckService.checkAmountNull(billVehicheVesselShipVo.getVehicleTotalAmount(), String.format(templateErrorType, billNo, totalAmountError));
            // The amountError variable is reused again for the total amount.
            amountError = String.format(ResManager.loadKDString("代收车船税明细第%s行，合计金额必须是数字", "InvoiceAllESpecialCheckService_117", "imc-sim-common", new Object[0]), seq);
            // Runs the number check with the total-amount message.
            checkAmountRule(billVehicheVesselShipVo.getVehicleVesselAmount(), String.format(templateErrorType, billNo, amountError));
            // Message for a total amount with too many digits.
            String totalAmountLenError = String.format(ResManager.loadKDString("代收车船税明细第%s行，合计金额不能够超过13位", "InvoiceAllESpecialCheckService_112", "imc-sim-common", new Object[0]), seq);
            // The total amount is limited to 13 digits in total.
            checkAmountLength(billVehicheVesselShipVo.getVehicleTotalAmount(), String.format(templateErrorType, billNo, totalAmountLenError), 13);
        }
    }

    /**
     * 旅客运输
     */
    public void allETravlerCheck(BaseInvoice invoice) {
        // Only goods rows with row type "0" are counted; rows of other types do not count toward
        // the limit.
        List<BaseInvoiceItem> invoiceItemList = invoice.getInvoiceItemList();
        // A null goods list skips the count instead of failing.
        if (invoiceItemList != null && invoiceItemList.stream().filter(invoiceItem -> "0".equals(invoiceItem.getRowtype())).count() > 1) {
            // More than one row of type "0" fails.
            throw new MsgException(ResManager.loadKDString("旅客运输只支持一行商品明细", "BillValidaterHelper_129", "imc-sim-service", new Object[0]));
        }

        // 旅客信息非必填，填写一行及以上时才进行校验
        dealCheckTravelerItemMethod(invoice.getBillno(), invoice.getTravelerList());
    }

    /**
     * Validates the optional traveler rows. A null or empty list, or a list in which every row has
     * all eight fields blank, passes without checks.
     */
    public void dealCheckTravelerItemMethod(String billNo, List<BillTravlerInfoVo> travlerInfoList) {
        // Nothing to check when there are no traveler rows.
        if (travlerInfoList == null || travlerInfoList.size() == 0) {
            return;
        }
        //判断是否为空行
        int num = 0;
        // Walks every traveler row to count the blank ones.
        for (BillTravlerInfoVo billTravlerInfoVo : travlerInfoList) {
            // Reads the eight fields that decide whether a row is blank.
            String traveler = billTravlerInfoVo.getTraveler();
            String startPlace = billTravlerInfoVo.getStartPlace();
            String endPlace = billTravlerInfoVo.getEndPlace();
            String transportType = billTravlerInfoVo.getTransportType();
            String cardNo = billTravlerInfoVo.getCardNo();
            String cardType = billTravlerInfoVo.getCardType();
            String seatClass = billTravlerInfoVo.getSeatClass();
            String travelDate = billTravlerInfoVo.getTravelDate();
            // These eight fields decide whether a row counts as blank; other fields on the row are
            // not looked at.
            String[] array = new String[]{traveler, cardType, cardNo, travelDate, startPlace, endPlace, transportType, seatClass};
            // count is the number of blank fields on this row.
            int count = 0;
            // Checks each of the eight fields.
            for (String element : array) {
                // Null, empty and whitespace-only values all count as blank.
                if (StringUtils.isBlank(element)) {
                    // One more blank field on this row.
                    count++;
                }
            }
            // The row counts as blank only when all eight fields are blank.
            if(array.length == count){
                // One more fully blank row.
                num++;
            }
        }

        // Skips checks only when all rows are blank. If just some rows are blank, every row is
        // still validated, so a blank row among filled ones fails its first null check.
        if(travlerInfoList.size() == num && num > 0){
            // Returns without any further checks.
            return;
        }

        // The bill template is read once and reused for every message.
        String templateErrorType = InvoiceCheckService.BILL_ERROR_TEMPLATE();
        // Each row is checked field by field; the first failure stops the loop.
        for (int i = 0; i < travlerInfoList.size(); i++) {
            // The row being checked.
            BillTravlerInfoVo billTravlerInfoVo = travlerInfoList.get(i);
            // 1-based row number for the messages.
            int seq = i + 1;

            // 1.出行人
            String travlerError = String.format(ResManager.loadKDString("旅客运输明细第%s行，出行人不能为空", "InvoiceAllESpecialCheckService_44", "imc-sim-common", new Object[0]), seq);
            // The traveler is required.
            InvoiceCheckService.checkNull(billTravlerInfoVo.getTraveler(), String.format(templateErrorType, billNo, travlerError));
            // Message for a traveler over 20 characters.
            String travlerLenError = String.format(ResManager.loadKDString("旅客运输明细第%s行，出行人不能超过20个字符", "InvoiceAllESpecialCheckService_45", "imc-sim-common", new Object[0]), seq);
            // The traveler is limited to 20 characters.
            InvoiceCheckService.checkLen(billTravlerInfoVo.getTraveler(), 20, String.format(templateErrorType, billNo, travlerLenError));

            //2.证件类型
            String cardTypeError = String.format(ResManager.loadKDString("旅客运输明细第%s行，出行人证件类型不能为空", "InvoiceAllESpecialCheckService_46", "imc-sim-common", new Object[0]), seq);
            // The card type is required.
            InvoiceCheckService.checkNull(billTravlerInfoVo.getCardType(), String.format(templateErrorType, billNo, cardTypeError));
            // Message for a card type over 20 characters.
            String cardTypeLenError = String.format(ResManager.loadKDString("旅客运输明细第%s行，出行人证件类型不能超过20个字符", "InvoiceAllESpecialCheckService_47", "imc-sim-common", new Object[0]), seq);
            // The card type is limited to 20 characters.
            InvoiceCheckService.checkLen(billTravlerInfoVo.getCardType(), 20, String.format(templateErrorType, billNo, cardTypeLenError));

            //3.证件号码
            String cardNoError = String.format(ResManager.loadKDString("旅客运输明细第%s行，出行人证件号码不能为空", "InvoiceAllESpecialCheckService_48", "imc-sim-common", new Object[0]), seq);
            // The card number is required.
            InvoiceCheckService.checkNull(billTravlerInfoVo.getCardNo(), String.format(templateErrorType, billNo, cardNoError));
            // Message for a card number over 20 characters.
            String cardNoLenError = String.format(ResManager.loadKDString("旅客运输明细第%s行，出行人证件号码不能超过20个字符", "InvoiceAllESpecialCheckService_49", "imc-sim-common", new Object[0]), seq);
            // The card number is limited to 20 characters.
            InvoiceCheckService.checkLen(billTravlerInfoVo.getCardNo(), 20, String.format(templateErrorType, billNo, cardNoLenError));

            //4.出行日期
            String travelDateError = String.format(ResManager.loadKDString("旅客运输明细第%s行，出行日期不能为空", "InvoiceAllESpecialCheckService_50", "imc-sim-common", new Object[0]), seq);
            // The travel date is kept as a string; only its presence and length are checked.
            InvoiceCheckService.checkNull(billTravlerInfoVo.getTravelDate(), String.format(templateErrorType, billNo, travelDateError));
            // Message for a travel date over 40 characters.
            String travelDateLenError = String.format(ResManager.loadKDString("旅客运输明细第%s行，出行日期不能超过40个字符", "InvoiceAllESpecialCheckService_51", "imc-sim-common", new Object[0]), seq);
            // The travel date is limited to 40 characters.
            InvoiceCheckService.checkLen(billTravlerInfoVo.getTravelDate(), 40, String.format(templateErrorType, billNo, travelDateLenError));

            //5.出发地
            String startPlaceError = String.format(ResManager.loadKDString("旅客运输明细第%s行，出发地不能为空", "InvoiceAllESpecialCheckService_52", "imc-sim-common", new Object[0]), seq);
            // The start place is required.
            InvoiceCheckService.checkNull(billTravlerInfoVo.getStartPlace(), String.format(templateErrorType, billNo, startPlaceError));
            // Message for a start place over 80 characters.
            String startPlaceLenError = String.format(ResManager.loadKDString("旅客运输明细第%s行，出发地不能超过80个字符", "InvoiceAllESpecialCheckService_53", "imc-sim-common", new Object[0]), seq);
            // The start place is limited to 80 characters.
            InvoiceCheckService.checkLen(billTravlerInfoVo.getStartPlace(), 80, String.format(templateErrorType, billNo, startPlaceLenError));

            //6.到达地
            String endPlaceError = String.format(ResManager.loadKDString("旅客运输明细第%s行，到达地不能为空", "InvoiceAllESpecialCheckService_54", "imc-sim-common", new Object[0]), seq);
            // The end place is required.
            InvoiceCheckService.checkNull(billTravlerInfoVo.getEndPlace(), String.format(templateErrorType, billNo, endPlaceError));
            // Message for an end place over 80 characters.
            String endPlaceLenError = String.format(ResManager.loadKDString("旅客运输明细第%s行，到达地不能超过80个字符", "InvoiceAllESpecialCheckService_55", "imc-sim-common", new Object[0]), seq);
            // The end place is limited to 80 characters.
            InvoiceCheckService.checkLen(billTravlerInfoVo.getEndPlace(), 80, String.format(templateErrorType, billNo, endPlaceLenError));

            //7.交通工具类型
            String transportTypeError = String.format(ResManager.loadKDString("旅客运输明细第%s行，交通工具类型不能为空", "InvoiceAllESpecialCheckService_56", "imc-sim-common", new Object[0]), seq);
            // The transport type is required.
            InvoiceCheckService.checkNull(billTravlerInfoVo.getTransportType(), String.format(templateErrorType, billNo, transportTypeError));
            // Message for a transport type over 80 characters.
            String transportTypeLenError = String.format(ResManager.loadKDString("旅客运输明细第%s行，交通工具类型不能超过80个字符", "InvoiceAllESpecialCheckService_57", "imc-sim-common", new Object[0]), seq);
            // The transport type is limited to 80 characters.
            InvoiceCheckService.checkLen(billTravlerInfoVo.getTransportType(), 80, String.format(templateErrorType, billNo, transportTypeLenError));
            // The transport type decides whether a seat class is needed.
            String transportType = billTravlerInfoVo.getTransportType();
            // Seat class presence and length are checked only for flight, train and ship, the same
            // three types the match check handles.
            if (TransportTypeEnum.FLIGHT.getCode().equals(transportType)
                    || TransportTypeEnum.TRAIN.getCode().equals(transportType)
                    || TransportTypeEnum.SHIP.getCode().equals(transportType)) {
                //8.等级
                String seatClassError = String.format(ResManager.loadKDString("旅客运输明细第%s行，等级不能为空", "InvoiceAllESpecialCheckService_58", "imc-sim-common", new Object[0]), seq);
                // The seat class is required for these three types.
                InvoiceCheckService.checkNull(billTravlerInfoVo.getSeatClass(), String.format(templateErrorType, billNo, seatClassError));
                // Message for a seat class over 20 characters.
                String seatClassLenError = String.format(ResManager.loadKDString("旅客运输明细第%s行，等级不能超过20个字符", "InvoiceAllESpecialCheckService_59", "imc-sim-common", new Object[0]), seq);
                // The seat class is limited to 20 characters.
                InvoiceCheckService.checkLen(billTravlerInfoVo.getSeatClass(), 20, String.format(templateErrorType, billNo, seatClassLenError));
            }
        }
        // Runs only after every row passes the field checks. It then checks that the codes exist
        // and that seat classes fit their transport types.
        dealCheckTravelerIsMatchMethod(travlerInfoList);
    }


    /**
     * 机动车
     */
    public void allEVehicleCheck(BaseInvoice invoice) {
        // The invoice type must be the all-electronic special kind; other types fail before any
        // goods row is looked at.
        if (!InvoiceUtils.isAllESpecialInvoice(invoice.getInvoicetype())) {
            // This message carries the bill number but no row position.
            throw new MsgException(String.format(ResManager.loadKDString("单据编号[%1$s]只可开具机动车增值税专用发票", "InvoiceAllESpecialCheckService_65", "imc-sim-common", new Object[0]), invoice.getBillno()));
        }

        // The goods rows are checked only when the special type is "E14".
        List<BaseInvoiceItem> invoiceItems = invoice.getInvoiceItemList();
        // Row positions count skipped rows too.
        int index = 0;
        // Walks every goods row in order.
        for (BaseInvoiceItem item : invoiceItems) {
            // The counter goes up before the skip test.
            index++;
            // For any special type other than E14, every row is skipped.
            if (StringUtils.equals(item.getRowtype(), "1") || !"E14".equals(invoice.getSpecialtype())) {
                continue;
            }
            // Unit text of the goods row.
            String xmdw = item.getUnit(); //项目单位
            // Quantity of the goods row.
            BigDecimal xmsl = item.getNum();
            // Unit price of the goods row.
            BigDecimal xmdj = item.getUnitprice();

            // The unit must be exactly one entry of GoodsInfoConstant.getVehicleUnit; an empty
            // unit fails.
            if (StringUtils.isEmpty(xmdw) || !Arrays.asList(GoodsInfoConstant.getVehicleUnit()).contains(xmdw)) {
                // Message for a unit outside the allowed vehicle units.
                throw new MsgException(String.format(InvoiceCheckService.BILL_ITEM_ERROR_TEMPLATE(), invoice.getBillno(), index, ResManager.loadKDString("请按要求填写\"单位\"。机动车只能使用“辆”！", "InvoiceAllESpecialCheckService_61", "imc-sim-common", new Object[0])));
            }

            // The quantity must be present and not zero. This null check must stay before the
            // scale test below, which would otherwise be called on null.
            if (null == xmsl || 0 == BigDecimal.valueOf(0).compareTo(xmsl)) {
                // Message for a missing or zero quantity.
                throw new MsgException(String.format(InvoiceCheckService.BILL_ITEM_ERROR_TEMPLATE(), invoice.getBillno(), index, ResManager.loadKDString("请按要求填写\"数量\"。机动车增值税发票数量不能为空或者\"0\"", "InvoiceAllESpecialCheckService_62", "imc-sim-common", new Object[0])));
            }

            // Example: 3.00 strips to 3 with scale 0 and passes, while 2.50 strips to 2.5 with
            // scale 1 and fails as not a whole number.
            if (xmsl.stripTrailingZeros().scale() > 0) {
                // Message for a quantity that is not a whole number.
                throw new MsgException(String.format(InvoiceCheckService.BILL_ITEM_ERROR_TEMPLATE(), invoice.getBillno(), index, ResManager.loadKDString("请按要求填写\"数量\"。机动车增值税发票数量必须为整数", "InvoiceAllESpecialCheckService_63", "imc-sim-common", new Object[0])));
            }

            // compareTo of zero against the price is 0 or more when the price is zero or negative,
            // so only a price above zero passes.
            if (null == xmdj || 0 <= BigDecimal.valueOf(0).compareTo(xmdj)) {
                // Message for a missing price or one that is not above zero.
                throw new MsgException(String.format(InvoiceCheckService.BILL_ITEM_ERROR_TEMPLATE(), invoice.getBillno(), index, ResManager.loadKDString("请按要求填写\"单价\"。机动车增值税发票单价必须为正数", "InvoiceAllESpecialCheckService_64", "imc-sim-common", new Object[0])));
            }
        }
    }
}
