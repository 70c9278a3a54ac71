/*
 * Exercises the checks run before an invoice is issued. Most tests call checkParams through
 * check(), which builds a passing 100 + 13 blue invoice and then overrides named fields.
 * checkParams returns an empty string for a passing invoice and a message for a failing one. The
 * BaseInvoice-based special-type checks report failure by throwing MsgException, whose message
 * msg() returns. setUp rebuilds the seller enterprise and its device before every test; some tests
 * save extra settings or devices that switch rules off.
 */
package kd.imc.sim.common.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.dto.BillDeductionItemVo;
import kd.imc.bdm.common.dto.BillFreightItemVo;
import kd.imc.bdm.common.dto.allelespecial.BillEstateSaleItemVo;
import kd.imc.bdm.common.dto.allelespecial.BillTravlerInfoVo;
import kd.imc.bdm.common.dto.allelespecial.BillVehicheVesselShipVo;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.model.BaseInvoice;
import kd.imc.bdm.common.model.BaseInvoiceItem;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.sim.common.TestSupport;

/**
 * 开票前校验（J10）：checkParams 的基础与明细规则、红字信息表、数电差额征税与特殊票种校验
 */
class InvoiceCheckJobsTest {

    /**
     * Seller tax number that setUp registers an enterprise under. Device lookups are made against
     * this number, as the "税号…下不存在设备编号" message shows.
     */
    private static final String TAX_NO = "91440300MA5FCHK01X";
    /**
     * Buyer tax number on the default invoice. redInfoFormIsCheckedAgainstTheApplicantsDevice
     * registers a separate device under it.
     */
    private static final String BUYER_TAX_NO = "91110108MA01BUYR2X";
    /**
     * Device that setUp registers under the seller's enterprise. The default invoice's jqbh names
     * it, so the device check passes unless a test changes jqbh.
     */
    private static final String DEVICE = "499000000001";

    /**
     * Used for the special-type checks (building, freight, estate, vehicle and vessel tax,
     * traveler, vehicle, tobacco, oil) that are called directly rather than through
     * InvoiceCheckService.
     */
    private final InvoiceAllESpecialCheckService spc = new InvoiceAllESpecialCheckService();

    /**
     * Seller enterprise from setUp. Tests set the isoil or istobacco flags on it and save it again
     * to reach the qualified branch.
     */
    private DynamicObject enterprise;

    @BeforeEach
    void setUp() {
        // Must run before the saves below so that settings, devices or flags saved by another test
        // do not change which rules apply here.
        TestSupport.reset();
        enterprise = TestSupport.save("bdm_enterprise_baseinfo", "number", TAX_NO, "name", "销方公司");
        TestSupport.save("bdm_tax_equipment", "equipmentno", DEVICE, "equipmenttype", "0", "epinfo", enterprise);
    }

    @Test
    void goodInvoicePassesTheChecks() {
        // The baseline passes for both "007" and "82". For "82" it also passes with no drawer,
        // while taxControlInvoiceNeedsADrawerUnlessIssuedOnBehalf shows that "007" refuses an
        // empty drawer.
        assertEquals("", check("007"));
        assertEquals("", check("82", "drawer", ""));
    }

    @Test
    void billNoAndDeviceAreChecked() {
        assertEquals("单据编号格式不正确(请输入长度为不超过50位的数字或字母)", check("007", "billno", "B#1"));
        assertEquals("设备编号不能为空，请选择设备", check("007", "jqbh", ""));
        assertEquals("税号" + TAX_NO + "下不存在设备编号NONE", check("007", "jqbh", "NONE"));
        // With false as the second argument an empty jqbh is accepted, unlike the same invoice
        // checked with true two lines up.
        assertEquals("", InvoiceCheckService.checkParams(invoice("007", "jqbh", ""), false));
        // A cache entry keyed by this prefix plus the device number makes the check refuse. The
        // finally block removes it so a failing assertion cannot leave the device blocked for
        // later tests.
        CacheHelper.put("imc_invalid_dev_cache" + DEVICE, "1");
        try {
            assertEquals("当前设备正在进行空白作废操作，请稍候开票", check("007"));
        } finally {
            CacheHelper.remove("imc_invalid_dev_cache" + DEVICE);
        }
    }

    @Test
    void namesAndTaxNumbersAreRequired() {
        assertEquals("销售方名称不能为空", check("007", "salername", ""));
        assertEquals("销售方纳税人识别号不能为空", check("82", "salertaxno", ""));
        assertEquals("购买方名称不能为空", check("007", "buyername", ""));
        // A non-empty but malformed buyer tax number reaches the format rule rather than the empty
        // rule.
        assertEquals("购买方纳税人识别号格式不正确", check("007", "buyertaxno", "12345"));
        assertEquals("购买方纳税人识别号不能为空", check("81", "buyertaxno", ""));
    }

    @Test
    void sellerAndSpecialBuyerAddressesAreRequired() {
        assertEquals("销售方地址、电话不能为空", check("007", "saleraddr", ""));
        assertEquals("销售方名开户行及账号不能为空", check("007", "salerbank", ""));
        // The default invoice has no buyer address or bank, so "004" fails on the address first.
        // The next line supplies the address so that the bank rule is reached.
        assertEquals("购买方地址、电话不能为空", check("004"));
        assertEquals("购买方开户行及账号不能为空", check("004", "buyeraddr", "北京 010-1"));
        // 乐企通道的数电票不校验销方地址、开户行
        TestSupport.save("bdm_tax_equipment", "equipmentno", "LQ01", "equipmenttype", "13", "epinfo", enterprise);
        assertEquals("", check("82", "saleraddr", "", "salerbank", ""));
    }

    @Test
    void electronicBlueInvoiceNeedsPhoneOrEmailUnlessSwitchedOff() {
        assertEquals("请填写购买方邮箱或手机号", check("026", "buyerphone", ""));
        assertEquals("", check("026", "buyerphone", "", "buyeremail", "buyer@example.com"));
        assertEquals("购买方邮箱格式不正确", check("026", "buyerphone", "", "buyeremail", "buyer.example.com"));
        // 新版动态二维码扫码开票不校验
        TestSupport.save("bdm_scaninvoice_setting", "eqinfotaxno", TAX_NO, "extendflag", true);
        assertEquals("", check("026", "buyerphone", "", "wxid", "wx01"));
        // The org-level setting with checkphone "0" lets the missing phone pass even without a
        // wxid.
        TestSupport.save("bdm_msg_auth_setting", "org", TestSupport.ORG_ID, "checkphone", "0");
        assertEquals("", check("026", "buyerphone", ""));
    }

    @Test
    void taxControlInvoiceNeedsADrawerUnlessIssuedOnBehalf() {
        assertEquals("开票人不能为空", check("007", "drawer", ""));
        // Setting applicant to "0" lets an empty drawer pass on "007".
        assertEquals("", check("007", "drawer", "", "applicant", "0"));
    }

    @Test
    void longRemarksAreRefusedUnlessTheyAreToBeCut() {
        // "82" allows 450 characters, so 451 fails.
        assertEquals("备注长度不能超过450个字符", check("82", "remark", StringUtils.repeat("a", 451)));
        // For "007" each Chinese character counts as 2, so 116 characters count as 232, which is
        // over 230.
        assertEquals("备注长度不能超过230（一个汉字2个字符长度）", check("007", "remark", StringUtils.repeat("备", 116)));
        assertEquals("收款人长度不能超过16个字符", check("82", "payee", StringUtils.repeat("a", 17)));
        // Nine Chinese characters count as 18, which is over the 16 limit for "007".
        assertEquals("复核人长度不能超过16（一个汉字2个字符长度）", check("007", "reviewer", StringUtils.repeat("复", 9)));
        // 系统参数“超长备注自动截取”开启时不拒绝，由开票通道截取
        TestSupport.save("bdm_system_parameter", "org", TestSupport.ORG_ID, "app", "bdm", "iscutremark", true);
        assertEquals("", check("82", "remark", StringUtils.repeat("a", 451)));
        assertEquals("", check("007", "remark", StringUtils.repeat("备", 116)));
    }

    @Test
    void allElectronicReducedTaxNeedsItsTypeAndOnePointFivePercent() {
        // This is a reduced-rate invoice: 100 at 0.015 gives tax 1.5 and total 101.5. The header
        // totals match the item, so only the reduced-tax rules can fail.
        DynamicObject invoice = invoice("82", "taxedtype", "3", "totaltax", new BigDecimal("1.5"),
                "totalamount", new BigDecimal("101.5"), "items.taxrate", "0.015", "items.tax", new BigDecimal("1.5"),
                "items.taxamount", new BigDecimal("101.5"));
        assertEquals("征税方式为减按征税时，减按征税类型不能为空", check(invoice));
        // check() writes into the same object, so reductiontaxtype "01" stays set for the next
        // call. That call then fails only on the rate.
        assertEquals("", check(invoice, "reductiontaxtype", "01"));
        assertEquals("征税方式为减按征税时，税率必须是1.5%", check(invoice, "items.taxrate", "0.03"));
    }

    @Test
    void allElectronicPurchaseNeedsCardAndNation() {
        DynamicObject china = TestSupport.save("bdm_nation_code", "number", "156", "name", "中国");
        DynamicObject hongKong = TestSupport.save("bdm_nation_code", "number", "344", "name", "中国香港");
        // This invoice is the 02 purchase type with a tax-exempt item. Each later check() adds its
        // fields to this same object, so cardtype "201" stays set when nation is tried.
        DynamicObject purchase = invoice("82", "specialtype", "02", "buyertaxno", "11010519491231002X",
                "items.zzstsgl", "免税");
        assertEquals("数电发票收购类，证件类型必填", check(purchase));
        assertEquals("数电票农产品收购发票，国籍（地区）必填", check(purchase, "cardtype", "201"));
        // A nation value that matches no saved nation record is treated like a missing one.
        assertEquals("数电票农产品收购发票，国籍（地区）必填", check(purchase, "nation", "999"));
        assertEquals("", check(purchase, "nation", china.getPkValue()));
        // With the Hong Kong record the check throws KDBizException instead of returning a
        // message.
        assertThrows(KDBizException.class, () -> check(purchase, "nation", hongKong.getPkValue()));
    }

    @Test
    void redInvoiceStaysWithinWhatIsLeftOfItsBlueInvoice() {
        // The blue invoice being reversed has 100 left to red-reverse and 13 of tax, and its
        // source system is "AR".
        TestSupport.save("sim_vatinvoice", "invoicecode", "044001900111", "invoiceno", "00000001", "systemsource", "AR",
                "invoiceamount", new BigDecimal("100"), "remainredamount", new BigDecimal("100"),
                "canredtaxamount", new BigDecimal("13"));
        DynamicObject red = invoice("007", "issuetype", "1", "originalinvoicecode", "044001900111",
                "originalinvoiceno", "00000001", "invoiceamount", new BigDecimal("-100"), "totaltax", new BigDecimal("-13"),
                "totalamount", new BigDecimal("-113"), "items.num", new BigDecimal("-1"), "items.amount", new BigDecimal("-100"),
                "items.tax", new BigDecimal("-13"), "items.taxamount", new BigDecimal("-113"));
        // Reversing exactly the remaining 100 and 13 passes.
        assertEquals("", check(red));
        // The amount -120 is over the 100 left, and the message reports the 100.00 remaining. The
        // next call sets the amount back to -100 and raises the tax to -20, over the 13 left.
        assertEquals("超过可红冲限额，剩余可红冲金额（不含税）为:100.00", check(red, "invoiceamount", new BigDecimal("-120")));
        assertEquals("超过可红冲限额，剩余可红冲税额为: 13.00",
                check(red, "invoiceamount", new BigDecimal("-100"), "totaltax", new BigDecimal("-20")));
        // The amounts -50 and -13 stay within the limits but reverse only part of the invoice,
        // which is refused for an "AR"-sourced blue invoice.
        assertEquals("发票代码：044001900111，发票号码：00000001应收下推的单据不允许部分红冲。",
                check(red, "invoiceamount", new BigDecimal("-50"), "totaltax", new BigDecimal("-13")));
        // 负数金额的蓝票按红票校验
        assertEquals("红票合计税额不能大于0", check("007", "invoiceamount", new BigDecimal("-100")));
        // Looks up by invoice code and number against the sim_vatinvoice record saved above.
        assertTrue(InvoiceCheckService.checkInvoiceExists("044001900111", "00000001"));
        assertFalse(InvoiceCheckService.checkInvoiceExists("044001900111", "00000002"));
    }

    @Test
    void itemRulesOfCheckInvoice() {
        assertEquals("发票明细第1行,商品名称不能为空", check("007", "items.goodsname", ""));
        assertEquals("发票明细第1行,金额不能为0", check("007", "items.amount", BigDecimal.ZERO));
        assertEquals("发票明细第1行,第一行必须为商品行", check("007", "items.rowtype", "1"));
        assertEquals("发票明细第1行,单价不能为负数", check("007", "items.unitprice", new BigDecimal("-100")));
        assertEquals("发票明细第1行,未选择商品分类编码", check("007", "items.goodscode", ""));
        // "004" also needs the buyer address and bank, which are supplied so that only the
        // zero-rate rule fails.
        assertEquals("发票明细第1行,0税率不允许开专票",
                check("004", "buyeraddr", "北京 010-1", "buyerbank", "工行 1", "items.taxrate", BigDecimal.ZERO));
        // The item amounts still sum to 100, so a header of 90 disagrees. The next line does the
        // same with tax, 13 against 12.
        assertEquals("明细不含税金额累计与发票不含税金额不一致", check("007", "invoiceamount", new BigDecimal("90")));
        assertEquals("明细税额累计与发票税额不一致", check("007", "totaltax", new BigDecimal("12")));
        assertEquals("开票金额不能为0", check("007", "totalamount", BigDecimal.ZERO));
        assertEquals("差额征税扣除金额不能为空", check("007", "taxedtype", "2"));
        // With taxedtype "1" any non-zero deduction is refused. Here it is 1.
        assertEquals("享有按5%简易征收减按1.5%计征，不能有扣除额", check("007", "taxedtype", "1", "deduction", BigDecimal.ONE));
        DynamicObject twoRows = invoice("007");
        // Adds a discount row (rowtype "1") with a positive 10. The header is not updated, but the
        // row-2 discount rule is the one reported.
        item(twoRows, "1", "10", "0.13");
        assertEquals("发票明细第2行,折扣金额不允许大于0", check(twoRows));
        // Header 200 / 14.5 / 214.5 equals row 1 (100 × 0.13 = 13) plus row 2 (100 × 0.015 = 1.5).
        // The sums therefore match and only the mixed-rate rule fails.
        twoRows = invoice("007", "invoiceamount", new BigDecimal("200"), "totaltax", new BigDecimal("14.5"),
                "totalamount", new BigDecimal("214.5"));
        item(twoRows, "0", "100", "0.015");
        assertEquals("税率为减按1.5%的发票上不允许再有其他税率", check(twoRows));
    }

    @Test
    void taxControlTobaccoOilAndPurchaseNeedTheQualification() {
        // The default enterprise has none of the tobacco, oil or purchase qualifications.
        assertEquals("销售方不是卷烟企业，不能开具卷烟类明细发票", check("007", "specialtype", "11"));
        assertEquals("销售方不是成品油企业，不能开具成品油类明细发票", check("007", "specialtype", "08"));
        assertTrue(check("007", "specialtype", "02").startsWith("当前企业不是收购类企业"));
        enterprise.set("isoil", true);
        SaveServiceHelper.save(new DynamicObject[]{enterprise});
        // Once the enterprise is qualified for oil, the default item unit "个" fails the unit rule;
        // "升" then passes.
        assertEquals("请按要求填写\"单位\"。成品油只能使用“吨”或“升”为单位！", check("007", "specialtype", "08"));
        assertEquals("", check("007", "specialtype", "08", "items.unit", "升"));
    }

    @Test
    void redInfoFormIsCheckedAgainstTheApplicantsDevice() {
        // The buyer gets its own enterprise record and device 499000000009.
        DynamicObject buyer = TestSupport.save("bdm_enterprise_baseinfo", "number", BUYER_TAX_NO);
        TestSupport.save("bdm_tax_equipment", "equipmentno", "499000000009", "equipmenttype", "0", "epinfo", buyer);
        // 购方申请：按购方税号校验设备，不校验地址、开户行、开票人
        DynamicObject form = set(BusinessDataServiceHelper.newDynamicObject("sim_red_info"), "billno", "R001",
                "invoicetype", "004", "applicant", "1", "jqbh", DEVICE, "salername", "销方公司", "salertaxno", TAX_NO,
                "buyername", "购方公司", "buyertaxno", BUYER_TAX_NO, "invoiceamount", new BigDecimal("-100"),
                "totaltax", new BigDecimal("-13"));
        // With applicant "1" the device is looked up under the buyer's tax number. DEVICE belongs
        // to the seller, so the check refuses it.
        assertEquals("税号" + BUYER_TAX_NO + "下不存在设备编号" + DEVICE, InvoiceCheckService.checkRedInfo(form));
        form.set("jqbh", "499000000009");
        assertEquals("", InvoiceCheckService.checkRedInfo(form));
        form.set("salername", "");
        // The seller name is still required for a buyer-filed form.
        assertEquals("销售方名称不能为空", InvoiceCheckService.checkRedInfo(form));
    }

    @Test
    void allElectronicDeductionAndReducedTaxOfSpecialTypes() {
        BaseInvoice invoice = allE("00", "个");
        // Difference taxation "02" with a deduction of 30 but no deduction detail rows is refused.
        invoice.setTaxedtype("02");
        invoice.setDeduction(new BigDecimal("30"));
        assertEquals("单据编号[B1]，征税方式为差额征税-差额开票，差额明细必填",
                msg(() -> InvoiceCheckService.checkEleDeduction(invoice, true)));
        BillDeductionItemVo deduction = new BillDeductionItemVo();
        deduction.setEvidenceType("01");
        deduction.setEtaxInvoiceNo("24440000000000000001");
        deduction.setInvoiceDate("2024-01-01");
        deduction.setEvidenceAmount(new BigDecimal("50"));
        deduction.setDeduction(new BigDecimal("30"));
        invoice.setDeductionItems(Collections.singletonList(deduction));
        // Deducting 30 out of evidence of 50 passes; 60 in the next call is over 50.
        InvoiceCheckService.checkEleDeduction(invoice, true);
        deduction.setDeduction(new BigDecimal("60"));
        assertEquals("单据编号[B1]，差额明细第1行，本次扣除金额不能大于凭证合计金额",
                msg(() -> InvoiceCheckService.checkEleDeduction(invoice, true)));
        // Adds the same item object again, giving two goods rows. The message counts rows only.
        invoice.getInvoiceItemList().add(invoice.getInvoiceItemList().get(0));
        assertEquals("单据编号[B1]，差额征税只能有一行商品行或一行商品行+一行折扣行",
                msg(() -> InvoiceCheckService.checkEleDeduction(invoice, true)));

        // 减按征税：普通数电票可以，特殊票种只有不动产经营租赁可以
        BaseInvoice reduced = allE("00", "个");
        reduced.setTaxedtype("3");
        // Reduced taxation on the plain "00" type passes; the same invoice with E09 is refused.
        InvoiceCheckService.checkEleSpecialType(reduced);
        reduced.setSpecialtype("E09");
        assertEquals("特殊票种只有数电不动产经营租赁服务支持减按征税", msg(() -> InvoiceCheckService.checkEleSpecialType(reduced)));
    }

    @Test
    void buildServiceCheck() {
        BaseInvoice invoice = allE("E03", "个");
        // The rules are reported in this order: address, then cross-city sign, then building name.
        // Each fix exposes the next rule.
        assertEquals("单据编号[B1]，建筑服务发生地不能为空", msg(() -> spc.allEBuildCheck(invoice)));
        invoice.setSimpleaddress("广东省深圳市");
        invoice.setCrosscitysign("2");
        assertEquals("单据编号[B1]，跨地市标志只能是0或1", msg(() -> spc.allEBuildCheck(invoice)));
        invoice.setCrosscitysign("0");
        assertEquals("单据编号[B1]，建筑项目名称不能为空", msg(() -> spc.allEBuildCheck(invoice)));
        invoice.setBuildingname("科技园一期");
        spc.allEBuildCheck(invoice);
        invoice.getInvoiceItemList().add(invoice.getInvoiceItemList().get(0));
        // The one-goods-row rule for E03 is checked by checkEleSpecialType, not by allEBuildCheck.
        assertEquals("单据编号[B1]，建筑服务（数电票）只允许有一行商品行", msg(() -> InvoiceCheckService.checkEleSpecialType(invoice)));
    }

    @Test
    void freightCheck() {
        BaseInvoice invoice = allE("E04", "个");
        assertEquals("单据编号[B1]，特种票种为货物运输时，货物运输明细必填", msg(() -> spc.allEFreightCheck(invoice)));
        BillFreightItemVo freight = new BillFreightItemVo();
        freight.setStartPlace("深圳");
        freight.setEndPlace("广州");
        freight.setTransportType("马车");
        freight.setLicensePlate("粤B12345");
        freight.setTransportGoods("电子产品");
        invoice.setFreightItems(Collections.singletonList(freight));
        // With transport type "马车" the message asks for railway transport.
        assertTrue(msg(() -> spc.allEFreightCheck(invoice)).contains("第1行，运输工具种类应该是铁路运输"));
        freight.setTransportType("公路运输");
        freight.setLicensePlate("");
        // Road transport requires a licence plate.
        assertEquals("单据编号[B1]，货物运输明细第1行，运输工具牌号不能为空", msg(() -> spc.allEFreightCheck(invoice)));
        freight.setLicensePlate("粤B12345");
        spc.allEFreightCheck(invoice);
    }

    @Test
    void estateSaleAndLeaseCheck() {
        // This is the only admin division saved. The city "深圳市" under "广东省" matches it, while
        // "珠海市" later finds no match.
        TestSupport.save("bdm_admindivision", "name", "广东省深圳市南山区");
        BaseInvoice invoice = allE("E06", "平方米");
        assertTrue(msg(() -> spc.allEEstateListCheck(invoice)).endsWith("不动产经营租赁（数电票）明细必填"));
        BillEstateSaleItemVo estate = new BillEstateSaleItemVo();
        estate.setProvinceAdress("广东省");
        estate.setCityAdreess("深圳市");
        estate.setDetailAddress("科技路1号");
        estate.setCrossCitySign("0");
        estate.setAreaunit("平方米");
        estate.setEstateId("粤2024不动产权第1号");
        estate.setStartLeaseDate("2024-01-01");
        estate.setEndLeaseDate("2024-12-31");
        invoice.setEstateSaleItems(Collections.singletonList(estate));
        spc.allEEstateListCheck(invoice);
        // E05 is checked against the same estate row. The following steps break the province
        // suffix, the empty city, the division match and the area unit, one at a time.
        invoice.setSpecialtype("E05");
        spc.allEEstateListCheck(invoice);
        estate.setProvinceAdress("广东");
        assertTrue(msg(() -> spc.allEEstateListCheck(invoice)).contains("不动产坐落地址（省）必须以省"));
        estate.setProvinceAdress("广东省");
        estate.setCityAdreess("");
        assertTrue(msg(() -> spc.allEEstateListCheck(invoice)).contains("其他情况必填"));
        estate.setCityAdreess("珠海市");
        assertTrue(msg(() -> spc.allEEstateListCheck(invoice)).contains("未匹配到对应【省市区县】基础资料信息"));
        estate.setCityAdreess("深圳市");
        estate.setAreaunit("米");
        assertTrue(msg(() -> spc.allEEstateListCheck(invoice)).contains("面积单位应该包含平方米"));
        estate.setAreaunit("平方米");
        // Switches back to E06 so that the lease-date rule applies.
        invoice.setSpecialtype("E06");
        estate.setEndLeaseDate("");
        assertEquals("单据编号[B1]，租赁起止日期不能为空", msg(() -> spc.allEEstateListCheck(invoice)));
        invoice.getInvoiceItemList().add(invoice.getInvoiceItemList().get(0));
        // Two goods rows against one estate row make the counts differ.
        assertTrue(msg(() -> spc.allEEstateListCheck(invoice)).contains("商品明细行数不等于"));

        // 旧版（无不动产明细）经营租赁
        BaseInvoice lease = allE("E06", "平方米");
        lease.setSimpleaddress("广东省深圳市");
        lease.setDetailaddress("科技园");
        lease.setEstateid("粤2024不动产权第1号");
        lease.setCrosscitysign("0");
        lease.setAreaunit("平方米");
        lease.setStartleasedate("2024-01-01");
        lease.setEndleasedate("2024-12-31");
        // The estate is taken from the header fields here because the invoice has no estate rows.
        // The address "科技园" is refused and "科技路1号" passes.
        assertTrue(msg(() -> spc.allEEstateCheck(lease)).contains("详细地址必须包含"));
        lease.setDetailaddress("科技路1号");
        spc.allEEstateCheck(lease);
        InvoiceCheckService.checkEleSpecialType(lease);
    }

    @Test
    void vehicleAndVesselTaxCheck() {
        BaseInvoice invoice = allE("E07", "辆");
        invoice.setInvoicetype("81");
        // E07 with type "81" throws, and with "82" but no vessel-tax row it also throws.
        assertThrows(KDBizException.class, () -> spc.allEVesselVehicheCheck(invoice));
        invoice.setInvoicetype("82");
        assertThrows(KDBizException.class, () -> spc.allEVesselVehicheCheck(invoice));
        BillVehicheVesselShipVo ship = new BillVehicheVesselShipVo();
        ship.setPolicyNo("PDAA202444030000000001");
        ship.setShipsNo("粤B12345");
        // GregorianCalendar months are zero-based: (2024, 0, 1) is 1 January 2024 and (2024, 11,
        // 1) is 1 December 2024.
        ship.setPeriodStartDate(new GregorianCalendar(2024, 0, 1).getTime());
        ship.setPeriodEndDate(new GregorianCalendar(2024, 11, 1).getTime());
        ship.setVehicleCode("LSVAU2180N2183294");
        ship.setVehicleVesselAmount(new BigDecimal("300"));
        ship.setVehicleLateAmount(BigDecimal.ZERO);
        ship.setVehicleTotalAmount(new BigDecimal("300"));
        invoice.setVehicheVesselShipList(Collections.singletonList(ship));
        spc.allEVesselVehicheCheck(invoice);
        // 1 December 2023 is before the 1 January 2024 start.
        ship.setPeriodEndDate(new GregorianCalendar(2023, 11, 1).getTime());
        assertTrue(msg(() -> spc.allEVesselVehicheCheck(invoice)).contains("税款所属期结束日期不能够早于开始日期"));
        invoice.setVehicheVesselShipList(Arrays.asList(ship, ship));
        assertEquals("代收车船税分录数据只限一行", msg(() -> spc.allEVesselVehicheCheck(invoice)));
        // The list still holds two rows, yet the unit message is the one reported.
        invoice.getInvoiceItemList().get(0).setUnit("个");
        assertEquals("单据编号：B1,单位栏必须为:辆", msg(() -> spc.allEVesselVehicheCheck(invoice)));
    }

    @Test
    void travelerCheck() {
        BaseInvoice invoice = allE("E09", "次");
        BillTravlerInfoVo traveler = new BillTravlerInfoVo();
        traveler.setTraveler("张三");
        traveler.setCardType("201");
        traveler.setCardNo("11010519491231002X");
        traveler.setTravelDate("2024-01-01");
        traveler.setStartPlace("北京");
        traveler.setEndPlace("上海");
        // Type "2" with "二等座" passes, while "头等舱" on the next line does not match that type.
        traveler.setTransportType("2");
        traveler.setSeatClass("二等座");
        invoice.setTravelerList(Collections.singletonList(traveler));
        spc.allETravlerCheck(invoice);
        traveler.setSeatClass("头等舱");
        assertEquals("当前第1行的交通工具类与座位等级两者不匹配！", msg(() -> spc.allETravlerCheck(invoice)));
        traveler.setSeatClass("");
        assertEquals("单据编号[B1]，旅客运输明细第1行，等级不能为空", msg(() -> spc.allETravlerCheck(invoice)));
        // The seat class is still empty here, yet the unknown-type message is reported. Type "5"
        // with card type "999" likewise reports the card type.
        traveler.setTransportType("8");
        assertEquals("当前第1行的交通类型不存在！", msg(() -> spc.allETravlerCheck(invoice)));
        traveler.setTransportType("5");
        traveler.setCardType("999");
        assertEquals("当前第1行的证件类型不存在！", msg(() -> spc.allETravlerCheck(invoice)));
        // The card type is still "999", yet the one-goods-row rule is what gets reported.
        invoice.getInvoiceItemList().add(invoice.getInvoiceItemList().get(0));
        assertEquals("旅客运输只支持一行商品明细", msg(() -> spc.allETravlerCheck(invoice)));
    }

    @Test
    void vehicleCheck() {
        BaseInvoice invoice = allE("E14", "辆");
        // E14 on the default "82" is refused; the same invoice on "81" passes.
        assertEquals("单据编号[B1]只可开具机动车增值税专用发票", msg(() -> spc.allEVehicleCheck(invoice)));
        invoice.setInvoicetype("81");
        spc.allEVehicleCheck(invoice);
        BaseInvoiceItem item = invoice.getInvoiceItemList().get(0);
        item.setNum(new BigDecimal("1.5"));
        assertTrue(msg(() -> spc.allEVehicleCheck(invoice)).endsWith("机动车增值税发票数量必须为整数"));
        item.setNum(BigDecimal.ZERO);
        assertTrue(msg(() -> spc.allEVehicleCheck(invoice)).endsWith("机动车增值税发票数量不能为空或者\"0\""));
        item.setNum(BigDecimal.ONE);
        item.setUnitprice(BigDecimal.ZERO);
        assertTrue(msg(() -> spc.allEVehicleCheck(invoice)).endsWith("机动车增值税发票单价必须为正数"));
        // The unit price is still 0, yet the unit message for "台" is reported.
        item.setUnit("台");
        assertEquals("单据编号[B1]第[1]行，请按要求填写\"单位\"。机动车只能使用“辆”！", msg(() -> spc.allEVehicleCheck(invoice)));
    }

    @Test
    void tobaccoCheck() {
        BaseInvoice invoice = allE("E18", "条");
        // E18 on "82" passes without the tobacco flag. On "007" it needs istobacco, which is saved
        // on the enterprise below.
        spc.allETobaccoCheck(invoice);
        invoice.setInvoicetype("007");
        assertTrue(msg(() -> spc.allETobaccoCheck(invoice)).contains("当前企业不具备卷烟资质"));
        enterprise.set("istobacco", true);
        SaveServiceHelper.save(new DynamicObject[]{enterprise});
        spc.allETobaccoCheck(invoice);
    }

    @Test
    void oilCheck() {
        BaseInvoice invoice = allE("E01", "升");
        spc.allEOilCheck(invoice);
        BaseInvoiceItem item = invoice.getInvoiceItemList().get(0);
        item.setUnit("千克");
        assertTrue(msg(() -> spc.allEOilCheck(invoice)).contains("成品油只能使用“吨”或“升”为单位"));
        item.setUnit("吨");
        item.setNum(BigDecimal.ZERO);
        assertTrue(msg(() -> spc.allEOilCheck(invoice)).contains("成品油明细的\"数量\"不能为空或者\"0\""));
        // Unit "吨" and quantity 0 are still set, and on "007" the message names the missing oil
        // qualification.
        invoice.setInvoicetype("007");
        assertTrue(msg(() -> spc.allEOilCheck(invoice)).contains("销售方不是成品油企业"));
    }

    private static String check(String invoiceType, Object... nameValues) {
        return check(invoice(invoiceType), nameValues);
    }

    /**
     * Writes the overrides into the passed invoice itself, so repeated calls on one object keep
     * earlier changes. It always checks with true.
     */
    private static String check(DynamicObject invoice, Object... nameValues) {
        return InvoiceCheckService.checkParams(set(invoice, nameValues), true);
    }

    /**
     * Fails the test if no MsgException is thrown; otherwise it returns the exception's error
     * message.
     */
    private static String msg(Executable check) {
        return assertThrows(MsgException.class, check).getErrorMsg();
    }

    /** 一张 100 元、13% 的蓝字发票，一行明细 */
    private static DynamicObject invoice(String invoiceType, Object... nameValues) {
        // orgid is TestSupport.ORG_ID. The invoice is issuetype "0", specialtype "00" and
        // taxedtype "0", with no buyer address or bank, and 100 + 13 = 113.
        DynamicObject invoice = set(BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice"), "orderno", "O1",
                "billno", "B1", "orgid", TestSupport.ORG_ID, "invoicetype", invoiceType, "issuetype", "0",
                "specialtype", "00", "taxedtype", "0", "jqbh", DEVICE, "salertaxno", TAX_NO, "salername", "销方公司",
                "saleraddr", "深圳市南山区 0755-1", "salerbank", "招商银行 123", "buyername", "购方公司",
                "buyertaxno", BUYER_TAX_NO, "buyerphone", "13800138000", "drawer", "张三", "deduction", BigDecimal.ZERO,
                "invoiceamount", new BigDecimal("100"), "totaltax", new BigDecimal("13"), "totalamount", new BigDecimal("113"));
        // The row must exist before set() runs so that "items." overrides have a first row to
        // write to.
        item(invoice, "0", "100", "0.13");
        return set(invoice, nameValues);
    }

    private static void item(DynamicObject invoice, String rowtype, String amount, String taxRate) {
        // The tax is the amount times the rate, for example 100 × 0.13 = 13 with a tax-inclusive
        // amount of 113. The unit price is the absolute amount at quantity 1, so a negative row
        // keeps a positive price.
        BigDecimal tax = new BigDecimal(amount).multiply(new BigDecimal(taxRate));
        set(invoice.getDynamicObjectCollection("items").addNew(), "rowtype", rowtype, "goodsname", "办公用品",
                "goodscode", "1090141", "unit", "个", "num", BigDecimal.ONE, "unitprice", new BigDecimal(amount).abs(),
                "amount", new BigDecimal(amount), "taxrate", taxRate, "tax", tax, "taxamount", tax.add(new BigDecimal(amount)));
    }

    /** 依次设置属性，"items.x" 设置第一行明细 */
    private static DynamicObject set(DynamicObject object, Object... nameValues) {
        // Names and values are taken in pairs. An odd-length array throws
        // ArrayIndexOutOfBoundsException when it reads the last name's value.
        for (int i = 0; i < nameValues.length; i += 2) {
            String name = (String) nameValues[i];
            DynamicObject target = name.startsWith("items.") ? object.getDynamicObjectCollection("items").get(0) : object;
            target.set(name.replace("items.", ""), nameValues[i + 1]);
        }
        return object;
    }

    /** 一张数电普票，一行商品明细 */
    private static BaseInvoice allE(String specialType, String unit) {
        // Only the bill number, type "82", special type, seller tax number and amount 100 are set.
        // Every allE-based message therefore starts with the bill number B1.
        BaseInvoice invoice = new BaseInvoice();
        invoice.setBillno("B1");
        invoice.setInvoicetype("82");
        invoice.setSpecialtype(specialType);
        invoice.setSalertaxno(TAX_NO);
        invoice.setInvoiceamount(new BigDecimal("100"));
        BaseInvoiceItem item = new BaseInvoiceItem();
        item.setRowtype("0");
        item.setUnit(unit);
        item.setNum(BigDecimal.ONE);
        item.setUnitprice(new BigDecimal("100"));
        // Copied into an ArrayList because tests add rows, and singletonList cannot be changed.
        invoice.setInvoiceItemList(new ArrayList<>(Collections.singletonList(item)));
        return invoice;
    }
}
