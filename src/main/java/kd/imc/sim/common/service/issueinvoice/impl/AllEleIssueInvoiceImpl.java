/*
 * Builds a request for the all-electronic invoice platform from a pending invoice record, posts
 * it, and writes the outcome back onto the record. issue() first hands some sellers off to a
 * direct-channel issuer and refuses records pre-numbered on that channel. It then checks the
 * remark length and picks one of three builders: vehicle, used car, or the general
 * buildIssueInvoide. The general builder chains static helpers for red-confirm data, deductions,
 * print flags, special business types, extra elements, address and bank splitting, coal quality
 * and line items. Many helpers also write values back into the invoice record (remark,
 * issuesource, show flags, unit prices, row types, red-invoice estate rows, zzstsgl), so the
 * record changes as a side effect of issuing.
 */
package kd.imc.sim.common.service.issueinvoice.impl;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.constant.IssueType;
import kd.imc.bdm.common.constant.allele.AllEleInterfaceTypeEnum;
import kd.imc.bdm.common.constant.table.BdmIssueInvSettingConstant;
import kd.imc.bdm.common.dto.allele.AllEleResponseDTO;
import kd.imc.bdm.common.enums.AllEPrivilegeTypeEnum;
import kd.imc.bdm.common.helper.AddressSplitHelper;
import kd.imc.bdm.common.helper.AllEleAuthHelper;
import kd.imc.bdm.common.helper.AllEleServiceHelper;
import kd.imc.bdm.common.helper.EnterpriseHelper;
import kd.imc.bdm.common.helper.IssueInvSettingHelper;
import kd.imc.bdm.common.helper.SystemParameterHelper;
import kd.imc.bdm.common.helper.cache.TaxClassCodeCheckHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.InvoiceQueryUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.sim.common.dto.allele.issue.AllEleCoalQualityRequestDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleEstateLeaseInfoRequestDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleEstateSaleCoBuyerInfoReqeustDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleEstateSaleInfoReqeustDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleExtraDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleIssueBuildInfoRequestDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleIssueDeductionRequestDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleIssueFreightRequestDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleIssueItemRequestDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleIssueRequestDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleIssueResponseDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleIssueTravelerRequestDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleUsedCarRequestDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleVehicleReqeustDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleVehicleVesselTaxRequestDTO;
import kd.imc.sim.common.helper.issueinvoice.PriceHelper;
import kd.imc.sim.common.model.invoice.InvoiceSpecialType;
import kd.imc.sim.common.model.invoice.TaxedTypeEnum;
import kd.imc.sim.common.service.InvoiceCheckService;
import kd.imc.sim.common.utils.MathUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class AllEleIssueInvoiceImpl extends AbstractTGIssueInvoiceImpl {

    /**
     * Accepts a record when any one of the four checks passes; three of them read invoicetype, the
     * paper check reads iselepaper.
     */
    @Override
    public boolean support(DynamicObject invoice) {
        return InvoiceUtils.isAllEInvoice(invoice.getString("invoicetype")) // 全电
                || AllEleAuthHelper.isElePaper(invoice.getString("iselepaper")) // 全电纸质
                || InvoiceUtils.isAllEVehicleInv(invoice.getString("invoicetype")) // 全电机动车
                || InvoiceUtils.isUsedCarInvoice(invoice.getString("invoicetype")); // 全电二手车
    }

    @Override
    public MsgResponse issue(DynamicObject invoice) {
        String invoiceType = invoice.getString("invoicetype");
        // A seller on the direct channel is handed over whole to AllEleLqIssueInvoiceImpl, unless
        // the invoice is a vehicle or used-car invoice; none of the steps below run for a
        // delegated record.
        if (EnterpriseHelper.isDirectLqptChannel(invoice.getString("salertaxno"))
                && !(InvoiceUtils.isVehicleInvoice(invoiceType) || InvoiceUtils.isUsedCarInvoice(invoiceType))) {
            // 乐企直连通道开具
            return new AllEleLqIssueInvoiceImpl().issue(invoice);
        }
        // Only records that stayed on this path reach here; an invoice number already present
        // together with issuesource "13" stops the issue with an error.
        if (StringUtils.isNotBlank(invoice.getString("invoiceno"))
                && "13".equals(invoice.getString("issuesource"))) {
            return MsgResponse.valueOfError(ErrorType.FAIL.getCode(),
                    ResManager.loadKDString("当前待开发票已使用乐企通道进行发票预赋码，不能切换使用电子发票服务平台进行开具。", "AllEleIssueInvoiceImpl_0", "imc-sim-common", new Object[]{}));
        }
        //备注长度判断
        String remark = invoice.getString("remark");
        // String.valueOf turns a null remark into "null", length 4, so a null remark skips the
        // block; only remarks over 200 characters are either cut or checked, depending on the
        // organisation setting.
        if (String.valueOf(remark).length() > 200) {
            boolean isCutRemark = InvoiceUtils.isCutRemark(DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")));
            if (isCutRemark) {
                remark = InvoiceUtils.cutRemarkChar(remark, 200);
            } else {
                InvoiceCheckService.checkLen(remark, 200,
                        String.format(InvoiceCheckService.LEN_ERR_MSG_TEMPLATE, "备注", 200));
            }
            // The remark is written back onto the record so the saved record matches what is sent.
            invoice.set("remark", remark);
        }

        // issuesource is set to "12" before the request is built and stays set even when the post
        // fails; a successful combined-channel post changes it to "14" below.
        invoice.set("issuesource", "12");
        AllEleIssueRequestDTO eleIssue;
        // The vehicle and used-car builders map a single line item from header fields; every other
        // type goes through buildIssueInvoide, which maps the record's items collection.
        if (InvoiceUtils.isAllEVehicleInv(invoiceType)) {
            eleIssue = buildVehicleIssueRequestDto(invoice);

            if (null == eleIssue) {
                return MsgResponse.valueOfError(ErrorType.FAIL.getCode(), ResManager.loadKDString("转换rpa开票对象异常", "AllEleIssueInvoiceImpl_17", "imc-sim-common", new Object[]{}));

            }
        } else if (InvoiceUtils.isUsedCarInvoice(invoiceType)) {
            eleIssue = buildUsedCarIssueRequestDto(invoice);

            if (null == eleIssue) {
                return MsgResponse.valueOfError(ErrorType.FAIL.getCode(), ResManager.loadKDString("转换rpa开票对象异常", "AllEleIssueInvoiceImpl_17", "imc-sim-common", new Object[]{}));
            }
        } else {
            eleIssue = buildIssueInvoide(invoice);
        }
        //合并开票 极简接口规则校验
        long org = DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid"));
        // The base rule check runs after building, so it sees the values the builder wrote back
        // onto the record, such as truncated unit prices and the cut remark.
        if (EnterpriseHelper.isLeqiCombineOrg(org)) {
            InvoiceCheckService.checkBaseRule(invoice);
        }
        if (log.isInfoEnabled()) {
            log.info(String.format("数电票流水号[%s]开票请求数据[%s]", invoice.getString("orderno"),
                    JSONObject.toJSONString(eleIssue)));
        }

        // The used-car builder fills the seller from the issue* fields, so the post is made under
        // issuetaxno for used cars and under salertaxno for every other type.
        String taxNo = invoice.getString("salertaxno");
        if (InvoiceUtils.isUsedCarInvoice(invoiceType)) {
            //二手车要用开票方纳税人识别号
            taxNo = invoice.getString("issuetaxno");
        }
        AllEleResponseDTO<AllEleIssueResponseDTO> response = AllEleServiceHelper.doPost(taxNo, eleIssue,
                AllEleIssueResponseDTO.class);

        if (log.isInfoEnabled()) {
            log.info(String.format("数电票流水号[%s]开票返回数据[%s]", invoice.getString("orderno"),
                    JSONObject.toJSONString(response)));
        }

        // zzstsgl codes are turned into names on the record before success is checked, so this
        // happens whether the post succeeded or failed.
        warpAllEPrivilegeType(invoice);
        // On success the record gets the platform serial number as govorderno; when the request
        // went out with channel type "2", the batch number replaces it and the channel label
        // passed to warpResponseData becomes "lq_combine" instead of "rpa".
        if (response.getSuccess()) {
            MsgResponse msgResponse = new MsgResponse();
            msgResponse.setErrorCode(ErrorType.SUBMITED.getCode());
            invoice.set("govorderno", response.getData().getSerialNo());
            String issueChannel = "rpa";
            if ("2".equals(eleIssue.getChannelType())) {
                invoice.set("issuesource", "14");
                invoice.set("govorderno", response.getData().getBatchNo());
                issueChannel = "lq_combine";
            }
            warpResponseData(invoice, msgResponse, issueChannel);
            return msgResponse;
        } else {
            // On failure the platform's own error code and description are returned unchanged.
            return MsgResponse.valueOfError(response.getErrcode(), response.getDescription());
        }
    }

    /**
     * Maps the same record twice, into the request and into the used-car block, then overrides
     * fields by hand. The request's seller side comes from the issue* fields, and exactly one item
     * is built from header values.
     */
    private AllEleIssueRequestDTO buildUsedCarIssueRequestDto(DynamicObject invoice) {
        AllEleIssueRequestDTO issueInvoice = DynamicObjectUtil.dynamicObject2Bean(
                AllEleIssueRequestDTO.class, invoice);
        AllEleUsedCarRequestDTO usedCarInfo = DynamicObjectUtil.dynamicObject2Bean(
                AllEleUsedCarRequestDTO.class, invoice);

        String salerProperty = invoice.getString("salerproperty");
        // Seller personal identity is filled only for salerproperty "1"; the ID number is taken
        // from salertaxno, and a missing nation gives an empty nationality instead of null.
        if ("1".equals(salerProperty)) {
            DynamicObject nation = invoice.getDynamicObject("nation");
            String nationality = "";
            if (null != nation) {
                nationality = nation.getString("number");
            }
            usedCarInfo.setSellerPersonalNationality(nationality);
            usedCarInfo.setSellerPersonalIdType(invoice.getString("cardtype"));
            usedCarInfo.setSellerPersonalIdCard(invoice.getString("salertaxno"));
        }
        String issueWay = invoice.getString("issueway");
        // Buyer personal identity is filled only when issueway is "0" and buyerproperty is "1",
        // again with an empty nationality when buyernation is unset.
        if ("0".equals(issueWay)) {

            String buyerProperty = invoice.getString("buyerproperty");
            if ("1".equals(buyerProperty)) {
                DynamicObject nation = invoice.getDynamicObject("buyernation");
                String nationality = "";
                if (null != nation) {
                    nationality = nation.getString("number");
                }
                usedCarInfo.setPersonalNationality(nationality);
                usedCarInfo.setPersonalIdType(invoice.getString("buyercardtype"));
                usedCarInfo.setPersonalIdCard(invoice.getString("buyertaxno"));

            }

        }
        issueInvoice.setCardType("");
        issueInvoice.setBuyerFixedTelephone(invoice.getString("buyerphone"));
        // The list is attached before the element is added; because it is the same list object,
        // the used-car block still ends up in the request.
        List<AllEleUsedCarRequestDTO> usedCarList = new ArrayList<>();
        issueInvoice.setUsedCar(usedCarList);
        usedCarList.add(usedCarInfo);

        issueInvoice.setAccount(invoice.getString("account"));
        // Every builder in this class sends taxFlag 0.
        issueInvoice.setTaxFlag(0);

        issueInvoice.setRequest_path(AllEleInterfaceTypeEnum.OPEN_INVOICE.getRequestPath());
        //二手车和机动车二选一
        //二手车专票 特殊处理
        if (InvoiceUtils.isAllEPapperUsedCarInvoice(invoice.getString("invoicetype"))) {
            // A paper used-car invoice is sent as paperInvoiceType 2 with type "13"; any other
            // used-car invoice is sent as "84" and keeps the paper type from the bean mapping.
            issueInvoice.setPaperInvoiceType(2);
            issueInvoice.setInvoiceType("13");
        } else {
            String invoiceType = "84";
            issueInvoice.setInvoiceType(invoiceType);
        }

        // buyerproperty "1" gives Y; "0" or "2" gives N; a blank or any other value leaves
        // whatever flag the bean mapping produced.
        String buyerProperty = invoice.getString("buyerproperty");
        if (StringUtils.isNotBlank(buyerProperty)) {
            if ("1".equalsIgnoreCase(buyerProperty)) {
                issueInvoice.setNaturalPersonFlag("Y");
            } else if ("0".equalsIgnoreCase(buyerProperty) || "2".equalsIgnoreCase(buyerProperty)) {
                issueInvoice.setNaturalPersonFlag("N");
            }
        }
        if (StringUtils.isNotBlank(salerProperty)) {
            if ("1".equalsIgnoreCase(salerProperty)) {
                issueInvoice.setSalerNaturalPersonFlag("Y");
            } else if ("0".equalsIgnoreCase(salerProperty) || "2".equalsIgnoreCase(salerProperty)) {
                issueInvoice.setSalerNaturalPersonFlag("N");
            }
        }
        // businessType is "52" only for issueway "1"; a blank or any other value gives "51".
        if ("1".equals(invoice.getString("issueway"))) {
            issueInvoice.setBusinessType("52");
        } else {
            issueInvoice.setBusinessType("51");
        }

        // Integer.parseInt throws when issuetype is blank or not numeric, so issuetype must be
        // present before building.
        issueInvoice.setType(Integer.parseInt(invoice.getString("issuetype")));
        issueInvoice.setInvoiceCopyType("");
        issueInvoice.setSalerName(invoice.getString("issuename"));
        issueInvoice.setSalerTaxNo(invoice.getString("issuetaxno"));
        issueInvoice.setSalerCardName(invoice.getString("issuebankname"));
        issueInvoice.setSalerCardNumber(invoice.getString("issuebankaccount"));
        issueInvoice.setSalerAddress(invoice.getString("issueaddress"));
        issueInvoice.setSalerPhone(invoice.getString("issuephone"));
        // For a red invoice the confirm bill number must be set before fillRedConfirmNumber,
        // because that method looks the bill up by this number; the lookup itself runs only when
        // invoiceamount is negative.
        if ("1".equals(invoice.getString("issuetype"))) {
            issueInvoice.setRedConfirmBillNo(invoice.getString("infocode"));
            issueInvoice.setOriginalInvoiceNo(invoice.getString("originalinvoiceno"));
            issueInvoice.setOriginalInvoiceCode(invoice.getString("originalinvoicecode"));
            fillRedConfirmNumber(invoice, issueInvoice);
        }

        List<AllEleIssueItemRequestDTO> items = new ArrayList<>();
        issueInvoice.setItems(items);
        AllEleIssueItemRequestDTO item = new AllEleIssueItemRequestDTO();
        items.add(item);
        //特殊类型的开票项目名称必须变成特定格式 即使simpleName是None
        String goodsCode = invoice.getString("goodscode");
        // A goods code without a tax classification record stops the build with KDBizException.
        DynamicObject taxClassCode = TaxClassCodeCheckHelper.geTaxCode(goodsCode);
        if (null == taxClassCode) {
            throw new KDBizException(String.format(ResManager.loadKDString("未查询到:%s的税收分类编码", "AllEleIssueInvoiceImpl_15", "imc-sim-common", new Object[]{}), goodsCode));
        }
        String simpleName = taxClassCode.getString("simplename");
        // The item name always takes the form *simplename*vehicletype; for example, simplename "A"
        // and vehicletype "B" give "*A*B", and a null simplename yields the text "null" between
        // the asterisks.
        String goodsName = "*" + simpleName + "*" + invoice.getString("vehicletype");
        item.setGoodsName(goodsName);
        item.setDiscountType("0");
        item.setGoodsCode(invoice.getString("goodscode"));
        item.setDetailAmount(invoice.getBigDecimal("invoiceamount"));
        item.setTaxAmount(invoice.getBigDecimal("totalamount"));
        // This second setTaxAmount call replaces the first, so the item carries totaltax.
        item.setTaxAmount(invoice.getBigDecimal("totaltax"));
        // new BigDecimal needs taxrate to hold a numeric string; a blank value throws.
        item.setTaxRate(new BigDecimal(invoice.getString("taxrate")));
        // A blank taxpremark is sent as "0"; any other value is passed through as it is.
        String preferentialPolicy = StringUtils.isBlank(invoice.getString("taxpremark")) ? "0"
                : invoice.getString("taxpremark");
        item.setPreferentialPolicy(preferentialPolicy);
        item.setVatException(invoice.getString("zzstsgl"));
        item.setSpecModel(invoice.getString("vehicleidcode"));
        return issueInvoice;
    }

    /**
     * Same structure as the used-car builder, but the seller bank, address and phone come from the
     * saler* fields, the vehicle block is a single object, and businessType is always "14".
     */
    private AllEleIssueRequestDTO buildVehicleIssueRequestDto(DynamicObject invoice) {
        AllEleIssueRequestDTO issueInvoice = DynamicObjectUtil.dynamicObject2Bean(
                AllEleIssueRequestDTO.class, invoice);
        AllEleVehicleReqeustDTO vehicleInfo = DynamicObjectUtil.dynamicObject2Bean(
                AllEleVehicleReqeustDTO.class, invoice);
        issueInvoice.setMotorVehicle(vehicleInfo);

        issueInvoice.setAccount(invoice.getString("account"));
        issueInvoice.setTaxFlag(0);

        issueInvoice.setRequest_path(AllEleInterfaceTypeEnum.OPEN_INVOICE.getRequestPath());
        issueInvoice.setInvoiceCopyType(invoice.getString("invoicecopytype"));
        //二手车和机动车二选一
        //纸质机动车发票 特殊处理
        if (InvoiceUtils.isAllEPaperVehicleInvoice(invoice.getString("invoicetype"))) {
            issueInvoice.setPaperInvoiceType(2);
            issueInvoice.setInvoiceType("12");
        } else {
            issueInvoice.setInvoiceCopyType("");
            issueInvoice.setInvoiceType("83");
        }
        issueInvoice.setBusinessType("14");
        issueInvoice.setType(Integer.parseInt(invoice.getString("issuetype")));
        issueInvoice.setCardType("");
        issueInvoice.setBuyerFixedTelephone(invoice.getString("buyerphone"));
        //销方开户银行
        issueInvoice.setSalerCardName(invoice.getString("salerbankname"));
        //销方银行账号
        issueInvoice.setSalerCardNumber(invoice.getString("saleraccount"));
        //销方地址
        issueInvoice.setSalerAddress(invoice.getString("saleraddress"));
        issueInvoice.setSalerPhone(invoice.getString("salerphone"));

        // The red confirm number is set before fillRedConfirmNumber for the same reason as in the
        // used-car builder.
        if ("1".equals(invoice.getString("issuetype"))) {
            issueInvoice.setRedConfirmBillNo(invoice.getString("infocode"));
            issueInvoice.setOriginalInvoiceNo(invoice.getString("originalinvoiceno"));
            issueInvoice.setOriginalInvoiceCode(invoice.getString("originalinvoicecode"));
            fillRedConfirmNumber(invoice, issueInvoice);
        }

        String buyerProperty = invoice.getString("buyerproperty");
        //自然人标识
        if (StringUtils.isNotBlank(buyerProperty) && "1".equalsIgnoreCase(buyerProperty)) {
            issueInvoice.setNaturalPersonFlag("Y");
            issueInvoice.setBuyerFixedTelephone(invoice.getString("recipientphone"));
        } else {
            issueInvoice.setNaturalPersonFlag("N");
        }
        List<AllEleIssueItemRequestDTO> items = new ArrayList<>();
        issueInvoice.setItems(items);
        AllEleIssueItemRequestDTO item = new AllEleIssueItemRequestDTO();
        items.add(item);
        //特殊类型的开票项目名称必须变成特定格式 即使simpleName是None
        String goodsCode = invoice.getString("goodscode");
        // The single item is filled the same way as in the used-car builder: tax classification
        // lookup, *simplename*vehicletype name, and the second tax amount setter winning.
        DynamicObject taxClassCode = TaxClassCodeCheckHelper.geTaxCode(goodsCode);
        if (null == taxClassCode) {
            throw new KDBizException(String.format(ResManager.loadKDString("未查询到:%s的税收分类编码", "AllEleIssueInvoiceImpl_15", "imc-sim-common", new Object[]{}), goodsCode));
        }
        String simpleName = taxClassCode.getString("simplename");
        String goodsName = "*" + simpleName + "*" + invoice.getString("vehicletype");
        item.setGoodsName(goodsName);
        item.setDiscountType("0");
        item.setGoodsCode(invoice.getString("goodscode"));
        item.setDetailAmount(invoice.getBigDecimal("invoiceamount"));
        item.setTaxAmount(invoice.getBigDecimal("totalamount"));
        item.setTaxAmount(invoice.getBigDecimal("totaltax"));
        item.setTaxRate(new BigDecimal(invoice.getString("taxrate")));
        String preferentialPolicy = StringUtils.isBlank(invoice.getString("taxpremark")) ? "0"
                : invoice.getString("taxpremark");
        item.setPreferentialPolicy(preferentialPolicy);
        item.setVatException(invoice.getString("zzstsgl"));
        item.setSpecModel(invoice.getString("vehicleidcode"));
        return issueInvoice;
    }

    /**
     * Replaces privilege codes in zzstsgl with their names from AllEPrivilegeTypeEnum. Vehicle and
     * used-car invoices keep the value on the header, because their single item is built from it;
     * other types keep it on each line of items. A code with no name is left as it is.
     */
    private void warpAllEPrivilegeType(DynamicObject invoice) {
        if (InvoiceUtils.isAllEVehicleInv(invoice.getString("invoicetype"))
                || InvoiceUtils.isUsedCarInvoice(invoice.getString("invoicetype"))) {
            String zzstsgl = invoice.getString("zzstsgl");
            if (StringUtils.isNotEmpty(zzstsgl)) {
                String name = AllEPrivilegeTypeEnum.getName(zzstsgl);
                if (StringUtils.isNotEmpty(name)) {
                    invoice.set("zzstsgl", name);
                }
            }
        } else {
            DynamicObjectCollection items = invoice.getDynamicObjectCollection("items");
            for (DynamicObject item : items) {
                if (StringUtils.isNotEmpty(item.getString("zzstsgl"))) {
                    String name = AllEPrivilegeTypeEnum.getName(item.getString("zzstsgl"));
                    if (StringUtils.isNotEmpty(name)) {
                        item.set("zzstsgl", name);
                    }
                }
            }
        }
    }

    /**
     * Public and static, so it serves record types other than sim_vatinvoice too; isInvoice gates
     * the agent, red-confirm, natural-person, deduction, print-flag and issue-setting steps, which
     * run only for sim_vatinvoice records. Order matters: deductions must be settled before the
     * item loop reads getTotalDeduction, and issueInvSetting must be loaded before unit prices are
     * checked.
     */
    public static AllEleIssueRequestDTO buildIssueInvoide(DynamicObject invoice) {
        boolean isInvoice = "sim_vatinvoice".equals(invoice.getDataEntityType().getName());
        AllEleIssueRequestDTO issueInvoice = DynamicObjectUtil.dynamicObject2Bean(
                AllEleIssueRequestDTO.class, invoice);
        issueInvoice.setAccount(invoice.getString("account"));
        // A cached account list keyed by "accountList_" plus the order number, when present, is
        // sent together with the rule id "003"; without a cache entry both fields stay unset.
        String optionAccountList = CacheHelper.get("accountList_" + invoice.getString("orderno"));
        if (!StringUtils.isBlank(optionAccountList)) {
            issueInvoice.setOptionAccountList(optionAccountList);
            issueInvoice.setMultAccountRuleId("003");
        }
        issueInvoice.setTaxFlag(0);
        //设置请求路径
        issueInvoice.setRequest_path(AllEleInterfaceTypeEnum.OPEN_INVOICE.getRequestPath());
        //原发票开票日期
        issueInvoice.setOriginalInvoiceDate(
                DateUtils.format(invoice.getDate("originalissuetime"), "yyyy-MM-dd HH:mm:ss"));
        DynamicObject issueInvSetting = null;
        if (isInvoice) {
            // Agent fields are copied only when an operator is set on the record.
            DynamicObject agent = invoice.getDynamicObject("operator");
            if (agent != null) {
                issueInvoice.setAgentUser(agent.getString("name"));
                issueInvoice.setAgentCardType(agent.getString("certificatetype"));
                issueInvoice.setAgentCardNo(agent.getString("certificatenumber"));
                issueInvoice.setAgentCountry(agent.getString("county"));
                issueInvoice.setAgentTaxNo(agent.getString("taxno"));
            }
            // The confirm bill number used here comes from the bean mapping of the record, not
            // from an explicit setter; the lookup runs only when invoiceamount is negative.
            fillRedConfirmNumber(invoice, issueInvoice);
            String buyerProperty = invoice.getString("buyerproperty");
            if (StringUtils.isNotBlank(buyerProperty)) {
                if ("1".equalsIgnoreCase(buyerProperty)) {
                    issueInvoice.setNaturalPersonFlag("Y");
                } else if ("0".equalsIgnoreCase(buyerProperty) || "2".equalsIgnoreCase(buyerProperty)) {
                    issueInvoice.setNaturalPersonFlag("N");
                }
            }
            // Must precede the item loop: it recomputes totalDeduction from the deductions rows,
            // or resets it to zero, and the first item copies that value.
            setDedutionList(invoice, issueInvoice);
            setShowBankInfo(invoice, issueInvoice);
            // Issue settings are loaded only for blue invoices (issuetype 0); for red invoices and
            // other record types the variable stays null.
            if (invoice.getInt("issuetype") == 0) {//蓝票加载开票参数设置
                issueInvSetting = IssueInvSettingHelper.getIssueInvSetting(DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")));
            }

        }

        // Special business types are kept and expanded by buildSpecialType; any other business
        // type is cleared to an empty string.
        if (InvoiceSpecialType.allEleSpecialType(issueInvoice.getBusinessType())) {
            //构建特殊类型信息
            buildSpecialType(invoice, issueInvoice);
        } else {
            issueInvoice.setBusinessType("");
        }
        // 构建附加要素信息
        buildExtraInfo(invoice, issueInvoice);

        // 地址、开户银行单独传递时，进行处理
        replaceAddrAndBank(issueInvoice);
        //构建煤炭质量信息
        buildCoalQualityInfo(invoice, issueInvoice);

        // The original invoice type is sent only when a base code is found for it; otherwise the
        // mapped value stays.
        String originalInvoiceType = InvoiceType.getBaseCodeByInvoiceTypeCode(invoice.getString("originalinvoicetype"));
        if (originalInvoiceType != null) {
            issueInvoice.setOriginalInvoiceType(originalInvoiceType);
        }

        issueInvoice.setInvoiceType(InvoiceType.getBaseCodeByInvoiceTypeCode(invoice.getString("invoicetype")));
        issueInvoice.setInventoryFlag("0");
        issueInvoice.setPurchaseFlag("0");
        String invoiceType = invoice.getString("invoicetype");
        // Only the paper special and paper normal types are sent as paper type 2; every other type
        // is sent as 1.
        boolean isElePaper = InvoiceType.PAPER_SPECIAL_INVOICE.getTypeCode().equals(invoiceType)
                || InvoiceType.PAPER_NOMAL_INVOICE.getTypeCode().equals(invoiceType);
        issueInvoice.setPaperInvoiceType(isElePaper ? 2 : 1);

        DynamicObjectCollection invoiceItems = invoice.getDynamicObjectCollection("items");
        // The first line's goods name becomes the inventory project name, so the record needs at
        // least one item.
        issueInvoice.setInventoryProjectName(invoiceItems.get(0).getString("goodsname"));
        List<AllEleIssueItemRequestDTO> items = new ArrayList<>(invoiceItems.size());
        for (int i = 0; i < invoiceItems.size(); i++) {
            DynamicObject invoiceItem = invoiceItems.get(i);
            AllEleIssueItemRequestDTO item = DynamicObjectUtil
                    .dynamicObject2Bean(AllEleIssueItemRequestDTO.class, invoiceItem);
            //明细有值 发票扣除也需要值
            if (isInvoice && i == 0 && !MathUtils.isNullOrZero(invoice.getBigDecimal("deduction"))) {
                item.setDeduction(issueInvoice.getTotalDeduction());
            }
            // 处理0.015的税率
            if ("0.015".equals(invoiceItem.getString("taxrate"))) {
                item.setTaxRate(new BigDecimal("0.015"));
            }
            // A row of type "2" takes its discount from the row after it. If it is the last row,
            // the record's rowtype is reset to "0" instead. Otherwise the next row's amount is
            // taken as a positive value; for example, -10.00 becomes 10.00.
            if ("2".equals(invoiceItem.getString("rowtype"))) {
                if (i == invoiceItems.size() - 1) {
                    invoiceItem.set("rowtype", "0");
                } else {
                    // 折扣行金额取下一行金额的绝对值
                    BigDecimal discountAmount = invoiceItems.get(i + 1).getBigDecimal("amount");
                    item.setDiscountAmount(discountAmount.compareTo(BigDecimal.ZERO) < 0 ? discountAmount.negate() : discountAmount);
                }
            }
            // A zero or missing quantity sends both unit price and quantity as empty strings.
            BigDecimal num = invoiceItem.getBigDecimal("num");
            if (MathUtils.isNullOrZero(num)) {
                item.setUnitPrice("");
                item.setNum("");
            } else {
                //蓝票单价超长时，按开票参数设置截取或报错
                if (isInvoice && invoice.getInt("issuetype") == 0 && invoiceItem.getBigDecimal("unitprice").stripTrailingZeros().toPlainString().length() > 16) {
                    if (null != issueInvSetting && !BdmIssueInvSettingConstant.FieldToLongValueEnum.TO_LONG_SPLIT.getValue().equals(issueInvSetting.getString("pricetolong"))) {
                        throw new MsgException(ErrorType.FAIL.getCode(), String.format(ResManager.loadKDString("第%s行明细单价长度超限。使用电子税局开票时，单价最长16位（含小数点），整数位最多12位，精度最多13位。您可以在基础资料→开票参数设置→开票其他设置中设置为超长自动截取。", "AllEleIssueInvoiceImpl_1", "imc-sim-common", new Object[]{}), (i + 1)));
                    }
                    item.setUnitPrice(PriceHelper.getValue(invoiceItem.getBigDecimal("unitprice"), false).stripTrailingZeros().toPlainString());
                    // The cut price is written back onto the record line so that the saved unit
                    // price matches what was sent.
                    invoiceItem.set("unitprice", item.getUnitPrice());
                } else {
                    // Trailing zeros are dropped in plain notation; for example, 12.5000 is sent
                    // as "12.5".
                    item.setUnitPrice(invoiceItem.getBigDecimal("unitprice").stripTrailingZeros().toPlainString());
                }
                item.setNum(num.stripTrailingZeros().toPlainString());
            }
            // Runs last so that special types can blank the quantity and unit price set just
            // above.
            rewriteSpecialItem(invoice, item);
            items.add(item);
        }
        issueInvoice.setItems(items);

        return issueInvoice;
    }

    /**
     * Acts only when invoiceamount is negative. It loads the red confirm bill whose number equals
     * the request's RedConfirmBillNo, fails with MsgException if none exists, and copies the
     * platform uuid and the upload date as yyyy-MM-dd HH:mm:ss.
     */
    private static void fillRedConfirmNumber(DynamicObject invoice, AllEleIssueRequestDTO issueInvoice) {
        if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) < 0) {
            QFilter qFilter = new QFilter("number", "=", issueInvoice.getRedConfirmBillNo());
            DynamicObject redConfirmBill = BusinessDataServiceHelper.loadSingle("sim_red_confirm_bill",
                    String.join(",", "govuuid", "uploaddate"), qFilter.toArray());
            if (redConfirmBill == null) {
                throw new MsgException(ErrorType.FAIL.getCode(), ResManager.loadKDString("红字确认单不存在", "AllEleIssueInvoiceImpl_18", "imc-sim-common", new Object[]{}));
            }
            issueInvoice.setGovRedConfirmBillUuid(redConfirmBill.getString("govuuid"));
            issueInvoice.setRedConfirmEnterDate(DateUtils.format(redConfirmBill.getDate("uploaddate"),
                    "yyyy-MM-dd HH:mm:ss"));
        }
    }

    /**
     * Finds the extra-element rows to send. A red confirm bill always reads them from its original
     * blue invoice. Any other record uses its own rows and falls back to the blue invoice only for
     * a non-blue issue with no rows, copying the blue rows onto the record. Each early return
     * leaves the request's extra list unset.
     */
    private static void buildExtraInfo(DynamicObject invoice, AllEleIssueRequestDTO issueInvoice) {
        DynamicObjectCollection extraItems;
        if ("sim_red_confirm_bill".equals(invoice.getDataEntityType().getName())) {
            if (StringUtils.isBlank(invoice.getString("originalinvoiceno"))) {
                //红字信息表开具红字确认单
                return;
            }
            QFilter filter = InvoiceUtils.getInvoiceFilter(invoice.getString("originalinvoicecode"),
                    invoice.getString("originalinvoiceno"));
            // The original invoice is looked up by code and number with all properties loaded, and
            // only the first match is used.
            DynamicObject[] blueInvs = BusinessDataServiceHelper.load("sim_vatinvoice", PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true), filter.toArray());
            if (blueInvs.length == 0) {
                //没有蓝票
                return;
            }
            DynamicObject blueInv = blueInvs[0];
            if (null == blueInv || null == blueInv.getDynamicObjectCollection("extra") || blueInv.getDynamicObjectCollection("extra").size() == 0) {
                //没有扩展信息，非全电票
                return;
            }
            extraItems = blueInv.getDynamicObjectCollection("extra");
        } else {

            extraItems = invoice.getDynamicObjectCollection("extra");
            if (null == extraItems || extraItems.size() == 0) {
                // A blue invoice with no extra rows of its own sends none; there is no original to
                // borrow from.
                if (IssueType.BLUE_INVOICE.getTypeCode().equals(invoice.getString("issuetype"))) {
                    //蓝票不需要加载扩展信息
                    return;
                }
                if (StringUtils.isBlank(invoice.getString("originalinvoiceno"))) {
                    //红字信息表开具红字确认单
                    return;
                }
                QFilter filter = InvoiceUtils.getInvoiceFilter(invoice.getString("originalinvoicecode"),
                        invoice.getString("originalinvoiceno"));
                DynamicObject blueInv = null;
                DynamicObject[] blueInvs = BusinessDataServiceHelper.load("sim_vatinvoice", PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true), filter.toArray());
                if (blueInvs.length > 0) {
                    blueInv = blueInvs[0];
                }
                if (null == blueInv || null == blueInv.getDynamicObjectCollection("extra") || blueInv.getDynamicObjectCollection("extra").size() == 0) {
                    //没有扩展信息，非全电票
                    return;
                }
                //没有从待开发票读根据发票代码号码从发票池读取
                extraItems = blueInv.getDynamicObjectCollection("extra");
                // The rows taken from the blue invoice are passed to copyBlueExtraItems together
                // with the record, and then also sent in this request.
                copyBlueExtraItems(invoice, extraItems);
            }
        }
        // The list is attached before it is filled, and the request holds the same list object.
        List<AllEleExtraDTO> extraList = new ArrayList<>();
        issueInvoice.setExtraList(extraList);

        for (DynamicObject extraItem : extraItems) {
            AllEleExtraDTO extraDTO = DynamicObjectUtil.dynamicObject2Bean(AllEleExtraDTO.class, extraItem);
            convertExtraInfoType(extraDTO);
            extraList.add(extraDTO);
        }
    }

    /**
     * Maps the stored type codes to the names the request uses: "0" to string, "1" to number, "2"
     * to date; any other value is left unchanged. The checks run in sequence, but a converted
     * value never matches a later code.
     */
    private static void convertExtraInfoType(AllEleExtraDTO extraDTO) {
        /*
         * 要素类型编码 要素类型名称 0 文本 1 数值 2 日期
         */
        if ("0".equals(extraDTO.getExtraType())) {
            extraDTO.setExtraType("string");
        }
        if ("2".equals(extraDTO.getExtraType())) {
            extraDTO.setExtraType("date");
        }
        if ("1".equals(extraDTO.getExtraType())) {
            extraDTO.setExtraType("number");
        }

    }

    /**
     * For each of the four print options, a non-empty value on the record wins and is read through
     * checkShowBank; an empty value falls back to the organisation's parameter of the same name.
     * The result is written back to the record as Y or N and sent as the same letter. For example,
     * "1" on the record gives Y, "false" gives N, and an empty value gives the parameter's value.
     */
    private static void setShowBankInfo(DynamicObject invoice, AllEleIssueRequestDTO issueInvoice) {
        // 购买方开户行及账号在票面打印
        boolean showBuyerBank = StringUtils.isNotEmpty(invoice.getString("showbuyerbank"))
                ? checkShowBank(invoice.getString("showbuyerbank"))
                : SystemParameterHelper.getBdmParameterBoolean(DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")),
                        "showbuyerbank");
        if (showBuyerBank) {
            invoice.set("showbuyerbank", "Y");
            issueInvoice.setShowBuyerCard("Y");
        } else {
            invoice.set("showbuyerbank", "N");
            issueInvoice.setShowBuyerCard("N");
        }
        // 销方开户行及账号在票面打印
        boolean showSalerBank = StringUtils.isNotEmpty(invoice.getString("showsalerbank"))
                ? checkShowBank(invoice.getString("showsalerbank"))
                : SystemParameterHelper.getBdmParameterBoolean(DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")),
                        "showsalerbank");
        if (showSalerBank) {
            invoice.set("showsalerbank", "Y");
            issueInvoice.setShowSalerCard("Y");
        } else {
            invoice.set("showsalerbank", "N");
            issueInvoice.setShowSalerCard("N");
        }
        // 购买方地址、电话在票面打印
        boolean showBuyerAddressTel = StringUtils.isNotEmpty(invoice.getString("showbuyeraddresstel"))
                ? checkShowBank(invoice.getString("showbuyeraddresstel"))
                : SystemParameterHelper.getBdmParameterBoolean(DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")),
                        "showbuyeraddresstel");
        if (showBuyerAddressTel) {
            invoice.set("showbuyeraddresstel", "Y");
            issueInvoice.setShowBuyerAddressTel("Y");
        } else {
            invoice.set("showbuyeraddresstel", "N");
            issueInvoice.setShowBuyerAddressTel("N");
        }
        // 销方地址、电话在票面打印
        boolean showSalerAddressTel = StringUtils.isNotEmpty(invoice.getString("showsaleraddresstel"))
                ? checkShowBank(invoice.getString("showsaleraddresstel"))
                : SystemParameterHelper.getBdmParameterBoolean(DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")),
                        "showsaleraddresstel");
        if (showSalerAddressTel) {
            invoice.set("showsaleraddresstel", "Y");
            issueInvoice.setShowSalerAddressTel("Y");
        } else {
            invoice.set("showsaleraddresstel", "N");
            issueInvoice.setShowSalerAddressTel("N");
        }
    }

    /**
     * Only "true" and "Y" in any case, or exactly "1", count as true; anything else, including
     * null, is false.
     */
    public static boolean checkShowBank(String showBank) {
        // String转布尔
        return "true".equalsIgnoreCase(showBank) || "Y".equalsIgnoreCase(showBank) || "1".equals(showBank);
    }

    /**
     * First removes a deduction remark carried over from the header; for example, a total of
     * 100.50 is rounded half up to two places and stripped to "扣除额：100.5。", which is then removed
     * along with the first line separator in the remark. Then it decides what deduction data, if
     * any, is sent.
     */
    private static void setDedutionList(DynamicObject invoice, AllEleIssueRequestDTO issueInvoice) {
        // 处理之前从主模型带出来的扣除备注
        //待开发票带入的单独发票传递过来
        if (!MathUtils.isNullOrZero(issueInvoice.getTotalDeduction())) {
            String deductionRemark = String.format("扣除额：%s。", issueInvoice.getTotalDeduction().setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString());
            issueInvoice.setRemark(issueInvoice.getRemark().replaceAll(deductionRemark, "").replaceFirst(System.lineSeparator(), ""));
        }
        // A negative invoice sends no deduction list and returns before the type check, so its
        // totalDeduction and difference tax type keep their mapped values.
        if (issueInvoice.getInvoiceAmount().compareTo(BigDecimal.ZERO) < 0) {
            issueInvoice.setDeductionList(null);
            return;
        }
        // Any type other than partial deduction sends no list and a zero total; the difference tax
        // type is kept only for the full-deduction type and cleared for everything else.
        if (!TaxedTypeEnum.all_e_deduction.getValue().equals(issueInvoice.getDifferenceTaxType())) {
            issueInvoice.setDeductionList(null);
            // 非全额差额征收时清空差额征收类型
            if (!TaxedTypeEnum.all_e_deduction_full.getValue().equals(issueInvoice.getDifferenceTaxType())) {
                issueInvoice.setDifferenceTaxType("");
            }
            issueInvoice.setTotalDeduction(BigDecimal.ZERO);
            return;
        }
        // For partial deduction, each deductions row becomes one list entry with its invoice date
        // formatted, and the total is replaced by the sum; for example, rows of 30 and 20 give 50.
        DynamicObjectCollection deductions = invoice.getDynamicObjectCollection("deductions");

        List<AllEleIssueDeductionRequestDTO> deductionList = new ArrayList<>(deductions.size());
        BigDecimal sumDeduction = BigDecimal.ZERO;
        for (DynamicObject deductionItem : deductions) {
            AllEleIssueDeductionRequestDTO deductionRequest = DynamicObjectUtil
                    .dynamicObject2Bean(AllEleIssueDeductionRequestDTO.class, deductionItem);
            deductionRequest.setInvoiceDate(DateUtils.format(deductionItem.getDate("invoicedate")));
            deductionList.add(deductionRequest);
            sumDeduction = sumDeduction.add(deductionRequest.getDeduction());
        }
        issueInvoice.setDeductionList(deductionList);
        issueInvoice.setTotalDeduction(sumDeduction);
    }

    /**
     * Each of the four pairs is split only when its second field is blank; the combined value in
     * the first field is split by AddressSplitHelper, and the two halves replace both fields.
     */
    private static void replaceAddrAndBank(AllEleIssueRequestDTO issueInvoice) {
        // 拆分销方地址电话
        if (StringUtils.isBlank(issueInvoice.getSalerPhone())) {
            Pair<String, String> salerAddressAndTel = AddressSplitHelper.splitAddressAndTel(issueInvoice.getSalerAddress());
            issueInvoice.setSalerAddress(salerAddressAndTel.getKey());
            issueInvoice.setSalerPhone(salerAddressAndTel.getValue());
        }

        // 拆分销方银行银行账号
        if (StringUtils.isBlank(issueInvoice.getSalerCardNumber())) {
            Pair<String, String> salerBankAndName = AddressSplitHelper.splitBankAndName(issueInvoice.getSalerCardName());
            issueInvoice.setSalerCardName(salerBankAndName.getKey());
            issueInvoice.setSalerCardNumber(salerBankAndName.getValue());
        }

        // 拆分购方地址电话
        if (StringUtils.isBlank(issueInvoice.getBuyerFixedTelephone())) {
            Pair<String, String> buyerAddressAndTel = AddressSplitHelper.splitAddressAndTel(issueInvoice.getBuyerAddress());
            issueInvoice.setBuyerAddress(buyerAddressAndTel.getKey());
            issueInvoice.setBuyerFixedTelephone(buyerAddressAndTel.getValue());
        }

        // 拆分购方银行银行账号
        if (StringUtils.isBlank(issueInvoice.getBuyerCardNumber())) {
            Pair<String, String> buyerBankAndName = AddressSplitHelper.splitBankAndName(issueInvoice.getBuyerCardName());
            issueInvoice.setBuyerCardName(buyerBankAndName.getKey());
            issueInvoice.setBuyerCardNumber(buyerBankAndName.getValue());
        }
    }

    /**
     * Drops the first character of businessType and then adds the block for the record's
     * specialtype. specialtype must not be null, since a switch on a null String throws
     * NullPointerException. Types not listed keep only the shortened businessType.
     */
    private static void buildSpecialType(DynamicObject invoice, AllEleIssueRequestDTO issueInvoice) {
        String specialType = invoice.getString("specialtype");
        DynamicObject simpleAddressObj = invoice.getDynamicObject("simpleaddress");
        String simpleAddress = simpleAddressObj == null ? "" : simpleAddressObj.getString("name");
        // 业务类型去掉首位字符
        issueInvoice.setBusinessType(issueInvoice.getBusinessType().substring(1));
        switch (specialType) {
            // E05 不动产销售
            case "E05":
                buildSpecialTypeEsateSale(invoice, issueInvoice);
                break;
            // E06 不动产经营租赁
            case "E06":
                buildSpecialTypeEsateLease(invoice, issueInvoice, simpleAddress);
                break;
            case "E03":
                // 建筑服务
                AllEleIssueBuildInfoRequestDTO build = DynamicObjectUtil
                        .dynamicObject2Bean(AllEleIssueBuildInfoRequestDTO.class, invoice);
                build.setSimpleAddress(simpleAddress);
                issueInvoice.setBuildInfo(build);
                break;
            case "E04":
                // 货物运输
                DynamicObjectCollection freights = invoice.getDynamicObjectCollection("freights");
                List<AllEleIssueFreightRequestDTO> freightList = new ArrayList<>();
                for (DynamicObject freight : freights) {
                    freightList.add(
                            DynamicObjectUtil.dynamicObject2Bean(AllEleIssueFreightRequestDTO.class, freight));
                }
                issueInvoice.setFreightList(freightList);
                break;
            // For purchase and whole-vehicle types the shortened businessType is replaced by the
            // enum's code for that type.
            case "02":
                // 收购
                issueInvoice.setBusinessType(InvoiceSpecialType.InvoiceSpecialTypeEnum.PURCHASE.getLqCode());
                break;
            case "E09":
                // E09 旅客运输
                DynamicObjectCollection travelers = invoice.getDynamicObjectCollection("travelers");
                List<AllEleIssueTravelerRequestDTO> travelerList = new ArrayList<>();
                for (DynamicObject traveler : travelers) {
                    AllEleIssueTravelerRequestDTO travellerRequestDTO = DynamicObjectUtil
                            .dynamicObject2Bean(AllEleIssueTravelerRequestDTO.class, traveler);
                    travellerRequestDTO
                            .setTravelDate(DateUtils.format(traveler.getDate("traveldate"), "yyyy-MM-dd"));
                    travelerList.add(travellerRequestDTO);
                }
                issueInvoice.setTravelerList(travelerList);
                break;
            case "E14":
                // 全电机动车-整车对象
                issueInvoice.setBusinessType(InvoiceSpecialType.InvoiceSpecialTypeEnum.ALL_ELE_VEHICLE.getLqCode());
                break;
            case "E07":
                //车船税
                AllEleVehicleVesselTaxRequestDTO vehicleVesselTax = createVehicleVesselTaxMethod(invoice);
                issueInvoice.setVehicleVesselTax(vehicleVesselTax);
                //备注
                String remarkContent = createVehicleVesselRemarkMethod(vehicleVesselTax);
                // For the vehicle and vessel tax type, the generated text replaces the remark
                // mapped from the record in full.
                issueInvoice.setRemark(remarkContent);
                break;
            default:
                break;
        }
    }

    /**
     * Produces seven labelled lines, each ending in "\n", from the tax block's fields; a null
     * field appears as the text "null".
     */
    private static String createVehicleVesselRemarkMethod(AllEleVehicleVesselTaxRequestDTO vehicleVesselTax) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("保险单号:").append(vehicleVesselTax.getInsuranceNo())
                .append("\n");
        stringBuilder.append("车牌号/船舶登记号:").append(vehicleVesselTax.getRegisterNo())
                .append("\n");
        stringBuilder.append("税款所属期:").append(
                vehicleVesselTax.getTaxPeriod()).append("\n");
        stringBuilder.append("车架号:").append(vehicleVesselTax.getIdentifyNo())
                .append("\n");
        stringBuilder.append("代收车船税金额:").append(vehicleVesselTax.getAmount())
                .append("\n");
        stringBuilder.append("滞纳金金额:").append(vehicleVesselTax.getLateFeeAmount())
                .append("\n");
        stringBuilder.append("金额合计:").append(vehicleVesselTax.getTotalAmount())
                .append("\n");
        return stringBuilder.toString();

    }

    /**
     * An empty or missing collection gives a blank block. Otherwise every row overwrites the same
     * object, so only the last row's values are sent. Each amount is rounded half up to two
     * places, and a null becomes "0.00"; for example, 12.345 becomes "12.35".
     */
    private static AllEleVehicleVesselTaxRequestDTO createVehicleVesselTaxMethod(
            DynamicObject invoice) {
        DynamicObjectCollection dynamicObjectCollection = invoice.getDynamicObjectCollection("vehichevesselships");
        if (dynamicObjectCollection == null || dynamicObjectCollection.isEmpty()) {
            return new AllEleVehicleVesselTaxRequestDTO();
        }

        // 车船税 转实体
        AllEleVehicleVesselTaxRequestDTO vehicleVesselTax = new AllEleVehicleVesselTaxRequestDTO();
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            vehicleVesselTax.setInsuranceNo(dynamicObject.getString("policyno"));
            //船舶登记号/车牌号
            vehicleVesselTax.setRegisterNo(dynamicObject.getString("shipsno"));
            //税款所属期
            vehicleVesselTax.setTaxPeriod(dynamicObject.getString("perioddate"));
            // 代收车船税金额
            BigDecimal vehiclevesselamount = dynamicObject.getBigDecimal("vehiclevesselamount");
            String amount;
            if (vehiclevesselamount == null) {
                amount = BigDecimal.ZERO.toString();
            } else {
                amount = vehiclevesselamount.toString();
            }
            vehicleVesselTax.setAmount(new BigDecimal(amount).setScale(2,RoundingMode.HALF_UP).toString());
            //滞纳金
            BigDecimal vehiclelateamount = dynamicObject.getBigDecimal("vehiclelateamount");
            String lateFeeAmount;
            if (vehiclelateamount == null) {
                lateFeeAmount = BigDecimal.ZERO.toString();
            } else {
                lateFeeAmount = vehiclelateamount.toString();
            }
            vehicleVesselTax.setLateFeeAmount(new BigDecimal(lateFeeAmount).setScale(2,RoundingMode.HALF_UP).toString());
            //总金额
            BigDecimal vehicletotalamount = dynamicObject.getBigDecimal("vehicletotalamount");
            String totalAmount;
            if (vehicletotalamount == null) {
                totalAmount = BigDecimal.ZERO.toString();
            } else {
                totalAmount = vehicletotalamount.toString();
            }
            vehicleVesselTax.setTotalAmount(new BigDecimal(totalAmount).setScale(2,RoundingMode.HALF_UP).toString());
            //车架号
            vehicleVesselTax.setIdentifyNo(dynamicObject.getString("vehiclecode"));
        }
        return vehicleVesselTax;
    }

    /**
     * Blanks line fields per special type: building service (E03) clears quantity, unit price,
     * spec and unit; the two estate types clear spec and unit; any other type leaves the item
     * alone.
     */
    private static void rewriteSpecialItem(DynamicObject invoice, AllEleIssueItemRequestDTO item) {
        String specialType = invoice.getString("specialtype");
        switch (specialType) {
            case "E03":
                item.setNum("");
                item.setUnitPrice("");
                item.setSpecModel("");
                item.setUnit("");
                break;
            case "E05":
                // 不动产
                item.setSpecModel("");
                item.setUnit("");
                break;
            case "E06":
                // 不动产
                item.setSpecModel("");
                item.setUnit("");
                break;
        }
    }

    /*
     * 构建特殊类型信息,不动产销售
     */
    private static void buildSpecialTypeEsateSale(DynamicObject invoice, AllEleIssueRequestDTO issueInvoice) {
        // 处理红字发票 红字发票明细不变
        DynamicObjectCollection estatesales = new DynamicObjectCollection();
        // Each collection or flag is read only when the record's type declares that field;
        // otherwise empty collections and flag "0" are used.
        if (DynamicObjectUtil.checkDynamicObjectHasField(invoice, "estatesales")) {
            estatesales = invoice.getDynamicObjectCollection("estatesales");
        }
        String coBuyerFlag = "0";
        if (DynamicObjectUtil.checkDynamicObjectHasField(invoice, "cobuyerflag")) {
            coBuyerFlag = invoice.getString("cobuyerflag");
        }
        DynamicObjectCollection cobuyers = new DynamicObjectCollection();
        if (DynamicObjectUtil.checkDynamicObjectHasField(invoice, "cobuyers")) {
            cobuyers = invoice.getDynamicObjectCollection("cobuyers");
        }

        List<AllEleEstateSaleInfoReqeustDTO> estateSaleInfoList = new ArrayList<>(estatesales.size());

        // For a negative invoice, the original blue invoice is loaded by code and number. If the
        // red record has no estate rows, the blue rows, co-buyer flag and co-buyers are used; for
        // a sim_vatinvoice record they are also copied onto the record so the saved red invoice
        // carries them.
        if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) < 0) {
            DynamicObject blueInvoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice",
                    PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true),
                    InvoiceQueryUtil
                            .getInvoiceByCodeAndNo(invoice.getString("originalinvoicecode"),
                                    invoice.getString("originalinvoiceno"))
                            .toArray());
            if (CollectionUtils.isEmpty(estatesales) && blueInvoice != null) {
                // 红票未带不动产信息时，从发票池中的原蓝票读取
                estatesales = blueInvoice.getDynamicObjectCollection("estatesales");
                coBuyerFlag = blueInvoice.getString("cobuyerflag");
                cobuyers = blueInvoice.getDynamicObjectCollection("cobuyers");


                boolean isInvoice = "sim_vatinvoice".equals(invoice.getDataEntityType().getName());
                if (isInvoice) {
                    DynamicObjectCollection redEstateSales = invoice.getDynamicObjectCollection("estatesales");
                    DynamicObjectCollection redCoBuyers = invoice.getDynamicObjectCollection("cobuyers");
                    for (DynamicObject estatesale : estatesales) {
                        DynamicObject dynamicObject = redEstateSales.addNew();
                        dynamicObject.set("saleestatecode", estatesale.get("saleestatecode"));
                        dynamicObject.set("onlinecontracteno", estatesale.get("onlinecontracteno"));
                        dynamicObject.set("saleestateid", estatesale.get("saleestateid"));
                        dynamicObject.set("saleprincename", estatesale.get("saleprincename"));
                        dynamicObject.set("salecityname", estatesale.get("salecityname"));
                        dynamicObject.set("saledetailaddress", estatesale.get("saledetailaddress"));
                        dynamicObject.set("salecrosscitysign", estatesale.get("salecrosscitysign"));
                        dynamicObject.set("saleunit", estatesale.get("saleunit"));
                        dynamicObject.set("salelandtaxno", estatesale.get("salelandtaxno"));
                        // A failure while setting the two price fields is swallowed, so the row
                        // keeps the other copied values.
                        try {
                            dynamicObject.set("assessmenttaxamount", estatesale.get("assessmenttaxamount"));
                            dynamicObject.set("actualtotalamount", estatesale.get("actualtotalamount"));
                        } catch (Exception ignored) {
                            // ignore
                        }
                    }
                    for (DynamicObject cobuyer : cobuyers) {
                        DynamicObject dynamicObject = redCoBuyers.addNew();
                        dynamicObject.set("cobuyer", cobuyer.get("cobuyer"));
                        dynamicObject.set("cobuyercardno", cobuyer.get("cobuyercardno"));
                        dynamicObject.set("cobuyercardtype", cobuyer.get("cobuyercardtype"));
                    }
                    invoice.set("cobuyerflag", coBuyerFlag);
                }
            }

            // 原蓝票没有不动产明细时，用蓝票表头的不动产字段构建一行
            if (CollectionUtils.isEmpty(estatesales) && blueInvoice != null) {
                // A new sim_vatinvoice object is created only to obtain a row of the right type;
                // that object is not attached to the record.
                DynamicObject estatesaleDynamicObject = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice")
                        .getDynamicObjectCollection("estatesales")
                        .addNew();
                // 房地产代码
                estatesaleDynamicObject.set("saleestatecode", blueInvoice.getString("estatecode"));
                estatesaleDynamicObject.set("onlinecontracteno", "");
                // 不动产项目编号
                estatesaleDynamicObject.set("saleestateid", blueInvoice.getString("estateid"));
                // 销售方市州
                DynamicObject blueSimpleAddressObj = invoice.getDynamicObject("simpleaddress");
                String blueSimpleAddress = blueSimpleAddressObj == null ? "" : blueSimpleAddressObj.getString("name");
                estatesaleDynamicObject.set("saleprincename", blueSimpleAddress);
                // 销售方区县
                estatesaleDynamicObject.set("salecityname", "");
                // 标准地址
                estatesaleDynamicObject.set("saledetailaddress", blueInvoice.getString("detailaddress"));
                // 跨（异）地预缴税款标识
                estatesaleDynamicObject.set("salecrosscitysign", blueInvoice.getString("crosscitysign"));
                // 面积单位
                estatesaleDynamicObject.set("saleunit", blueInvoice.getString("areaunit"));
                // 不动产证书编号
                estatesaleDynamicObject.set("salelandtaxno", blueInvoice.getString("landtaxno"));
                // 计税价格
                estatesaleDynamicObject.set("assessmenttaxamount", blueInvoice.getString("approvedprice"));
                // 实际成交价格
                estatesaleDynamicObject.set("actualtotalamount", blueInvoice.getString("actualturnover"));
                estatesales.add(estatesaleDynamicObject);
            }
        }

        // Each row becomes one entry. The short address joins the province and city names without
        // a separator, and a zero or missing turnover or approved price is set to null rather than
        // sent as zero.
        for (int i = 0; i < estatesales.size(); i++) {
            AllEleEstateSaleInfoReqeustDTO estateSale = DynamicObjectUtil
                    .dynamicObject2Bean(AllEleEstateSaleInfoReqeustDTO.class, estatesales.get(i));
            estateSale.setSimpleAddress(estatesales.get(i).getString("saleprincename")
                    + estatesales.get(i).getString("salecityname"));
            if (MathUtils.isNullOrZero(estateSale.getActualTurnover())) {
                estateSale.setActualTurnover(null);
            }
            if (MathUtils.isNullOrZero(estateSale.getApprovedPrice())) {
                estateSale.setApprovedPrice(null);
            }
            estateSaleInfoList.add(estateSale);
        }
        issueInvoice.setEstateSaleInfoList(estateSaleInfoList);
        // Co-buyers are sent only when the flag is exactly "1"; otherwise the flag is sent as N
        // and the co-buyer list is set to null.
        if (StringUtils.isNotEmpty(coBuyerFlag) && "1".equals(coBuyerFlag)) {
            issueInvoice.setEstateSaleCoFlag("Y");
            List<AllEleEstateSaleCoBuyerInfoReqeustDTO> coPurchasers = new ArrayList<>(cobuyers.size());
            for (int i = 0; i < cobuyers.size(); i++) {
                AllEleEstateSaleCoBuyerInfoReqeustDTO coPurchaser = DynamicObjectUtil
                        .dynamicObject2Bean(AllEleEstateSaleCoBuyerInfoReqeustDTO.class, cobuyers.get(i));
                coPurchasers.add(coPurchaser);
            }
            issueInvoice.setEstateSaleCoBuyer(coPurchasers);
        } else {
            issueInvoice.setEstateSaleCoFlag("N");
            issueInvoice.setEstateSaleCoBuyer(null);
        }
    }

    /*
     * 构建特殊类型信息,不动产经营租赁
     */
    private static void buildSpecialTypeEsateLease(DynamicObject invoice, AllEleIssueRequestDTO issueInvoice,
                                                  String simpleAddress) {
        // Lease rows are read from the same estatesales collection that the sale type uses.
        DynamicObjectCollection estateleases = new DynamicObjectCollection();
        if (DynamicObjectUtil.checkDynamicObjectHasField(invoice, "estatesales")) {
            estateleases = invoice.getDynamicObjectCollection("estatesales");
        }
        DynamicObjectCollection invoiceItems = invoice.getDynamicObjectCollection("items");
        // Lease row i takes the date format of item row i: minute precision for items with the
        // single listed goods code, day precision for all others.
        Map<Integer, String> dateFormat = Maps.newHashMapWithExpectedSize(invoiceItems.size());
        for (int i = 0; i < invoiceItems.size(); i++) {
            if ("3040502020200000000".equals(invoiceItems.get(i).getString("goodscode"))) {
                dateFormat.put(i, "yyyy-MM-dd HH:mm");
            } else {
                dateFormat.put(i, "yyyy-MM-dd");
            }
        }
        // For a negative sim_vatinvoice record with no lease rows, the blue invoice's rows are
        // copied onto the record and also used for the request.
        if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) < 0) {
            DynamicObject blueInvoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice",
                    PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true),
                    InvoiceQueryUtil
                            .getInvoiceByCodeAndNo(invoice.getString("originalinvoicecode"),
                                    invoice.getString("originalinvoiceno"))
                            .toArray());
            boolean isInvoice = "sim_vatinvoice".equals(invoice.getDataEntityType().getName());
            if (CollectionUtils.isEmpty(estateleases) && isInvoice) {
                estateleases = blueInvoice.getDynamicObjectCollection("estatesales");
                DynamicObjectCollection redEstateSales = invoice.getDynamicObjectCollection("estatesales");
                for (int i = 0; i < estateleases.size(); i++) {
                    DynamicObject dynamicObject = redEstateSales.addNew();
                    dynamicObject.set("saleestateid", estateleases.get(i).get("saleestateid"));
                    dynamicObject.set("saleprincename", estateleases.get(i).get("saleprincename"));
                    dynamicObject.set("salecityname", estateleases.get(i).get("salecityname"));
                    dynamicObject.set("saledetailaddress", estateleases.get(i).get("saledetailaddress"));
                    dynamicObject.set("salecrosscitysign", estateleases.get(i).get("salecrosscitysign"));
                    dynamicObject.set("saleunit", estateleases.get(i).get("saleunit"));
                    dynamicObject.set("leasestartdate", estateleases.get(i).get("leasestartdate"));
                    dynamicObject.set("leaseenddate", estateleases.get(i).get("leaseenddate"));
                    dynamicObject.set("carbrandno", estateleases.get(i).get("carbrandno"));
                }
            }
        }


        // With no rows, a single lease block is built from the header with yyyyMMdd dates;
        // otherwise each row becomes a list entry whose address, estate id, unit, cross-city sign
        // and plate number come from the row's own fields.
        if (CollectionUtils.isEmpty(estateleases)) {
            // 不动产租赁，取表头信息
            AllEleEstateLeaseInfoRequestDTO estateLease = DynamicObjectUtil
                    .dynamicObject2Bean(AllEleEstateLeaseInfoRequestDTO.class, invoice);
            estateLease.setSimpleAddress(simpleAddress);
            estateLease.setStartLeaseDate(DateUtils.format(invoice.getDate("startleasedate"), "yyyyMMdd"));
            estateLease.setEndLeaseDate(DateUtils.format(invoice.getDate("endleasedate"), "yyyyMMdd"));
            issueInvoice.setEstateLeaseInfo(estateLease);
        } else {
            List<AllEleEstateLeaseInfoRequestDTO> estateLeaseList = new ArrayList<>(estateleases.size());

            for (int i = 0; i < estateleases.size(); i++) {
                AllEleEstateLeaseInfoRequestDTO estateLease = DynamicObjectUtil
                        .dynamicObject2Bean(AllEleEstateLeaseInfoRequestDTO.class, estateleases.get(i));
                estateLease.setSimpleAddress(estateleases.get(i).getString("saleprincename")
                        + estateleases.get(i).getString("salecityname"));
                estateLease.setDetailAddress(estateleases.get(i).getString("saledetailaddress"));
                estateLease.setEstateId(estateleases.get(i).getString("saleestateid"));
                estateLease.setAreaUnit(estateleases.get(i).getString("saleunit"));
                estateLease.setCrossCitySign(estateleases.get(i).getString("salecrosscitysign"));
                estateLease.setCarBrandNo(estateleases.get(i).getString("carbrandno"));
                estateLease.setStartLeaseDate(
                        DateUtils.format(estateleases.get(i).getDate("leasestartdate"), dateFormat.get(i)));
                estateLease
                        .setEndLeaseDate(DateUtils.format(estateleases.get(i).getDate("leaseenddate"), dateFormat.get(i)));
                estateLeaseList.add(estateLease);
            }
            issueInvoice.setEstateLeaseList(estateLeaseList);
        }
    }

    /**
     * Coal quality is mapped from the header for every record passed to buildIssueInvoide,
     * whatever its business type.
     */
    private static void buildCoalQualityInfo(DynamicObject invoice, AllEleIssueRequestDTO issueInvoice) {
        // 构建煤炭质量信息
        AllEleCoalQualityRequestDTO coalQuality = DynamicObjectUtil
                .dynamicObject2Bean(AllEleCoalQualityRequestDTO.class, invoice);
        issueInvoice.setCoalQuality(coalQuality);
    }


}
