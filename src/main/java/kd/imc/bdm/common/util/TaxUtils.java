/*
 * Reads an organization's tax details. getEpInfoByOrg loads the bdm_org record, and
 * getSaleInfoByOrg follows its epinfo reference to the enterprise and takes the first tax device
 * for that tax number. The remaining lookups query bdm_enterprise_baseinfo by tax number, and the
 * tax number that getSaleInfoByOrg sets is the one getDefaultAddrAndPayee filters on. All three
 * qualification checks share one query helper that reads a single boolean column.
 */
package kd.imc.bdm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.dto.SaleAddrAndPayeeDTO;
import kd.imc.bdm.common.model.SaleInfo;

/**
 * 组织的税务信息。组织 bdm_org 的 epinfo 引用企业 bdm_enterprise_baseinfo（number 税号，name 名称，
 * addr 地址电话，openingbank 开户行及账号，istobacco/isoil/ispurchase 卷烟、成品油、收购企业资质）
 */
public class TaxUtils {

    private static final String ENTERPRISE = "bdm_enterprise_baseinfo";

    /**
     * 组织（bdm_org），不存在时为 null
     */
    public static DynamicObject getEpInfoByOrg(long orgId) {
        // loadSingle returns null when no organization has this id; every property PropertieUtil
        // lists for bdm_org is requested, and epinfo is read from that set.
        return BusinessDataServiceHelper.loadSingle("bdm_org", PropertieUtil.getAllPropertiesSplitByComma("bdm_org"),
                new QFilter("id", "=", orgId).toArray());
    }

    /**
     * 组织的销方信息：企业税号、名称，默认设备为税号下的第一台税控设备。组织未关联企业时各项为空
     */
    public static SaleInfo getSaleInfoByOrg(long orgId) {
        // Created first, so an empty SaleInfo rather than null comes back when the org or its
        // enterprise is missing.
        SaleInfo saleInfo = new SaleInfo();
        DynamicObject org = getEpInfoByOrg(orgId);
        DynamicObject enterprise = org == null ? null : org.getDynamicObject("epinfo");
        if (enterprise == null) {
            return saleInfo;
        }
        String taxNo = enterprise.getString("number");
        saleInfo.setSaleTaxNo(taxNo);
        saleInfo.setSaleName(enterprise.getString("name"));
        // Devices are ordered by id, so the default is the device with the smallest id; only
        // equipmentno and terminalno are loaded.
        DynamicObject[] equipments = BusinessDataServiceHelper.load("bdm_tax_equipment", "equipmentno,terminalno",
                new QFilter("epinfo.number", "=", taxNo).toArray(), "id");
        if (equipments.length > 0) {
            saleInfo.setDefaultDev(equipments[0].getString("equipmentno"));
            saleInfo.setDefaultTerminal(equipments[0].getString("terminalno"));
        }
        return saleInfo;
    }

    /**
     * 销方税号对应企业的地址电话、开户行及账号
     */
    public static SaleAddrAndPayeeDTO getDefaultAddrAndPayee(SaleInfo saleInfo) {
        SaleAddrAndPayeeDTO addrAndPayee = new SaleAddrAndPayeeDTO();
        DynamicObject enterprise = QueryServiceHelper.queryOne(ENTERPRISE, "addr,openingbank",
                new QFilter("number", "=", saleInfo.getSaleTaxNo()).toArray());
        // A tax number with no enterprise row leaves both DTO fields unset.
        if (enterprise != null) {
            addrAndPayee.setInvoiceAddr(enterprise.getString("addr"));
            addrAndPayee.setOpenUserBank(enterprise.getString("openingbank"));
        }
        return addrAndPayee;
    }

    public static boolean isTobaccoEnterprise(String taxNo) {
        return hasQualification(taxNo, "istobacco");
    }

    public static boolean isOilEnterpriseByTaxNo(String taxNo) {
        return hasQualification(taxNo, "isoil");
    }

    public static boolean isPurchaseEnterpriseByTaxNo(String taxNo) {
        return hasQualification(taxNo, "ispurchase");
    }

    private static boolean hasQualification(String taxNo, String field) {
        DynamicObject enterprise = QueryServiceHelper.queryOne(ENTERPRISE, field, new QFilter("number", "=", taxNo).toArray());
        // Gives false both when no enterprise has the tax number and when the flag is false, so
        // callers cannot tell the two cases apart.
        return enterprise != null && enterprise.getBoolean(field);
    }
}
