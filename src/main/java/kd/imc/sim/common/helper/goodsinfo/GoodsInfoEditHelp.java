/*
 * Creates goods master records from an invoice's detail lines when the org's invoice item
 * configuration enables saving from bills. dealGoodsInfoBySetting checks the savefrombill setting
 * and buyertype 4, then passes the invoice to saveGoodsInfoBySetting. For each line not of rowtype
 * 1 whose goods code resolves to a tax classification, saveGoodsInfoBySetting looks for a goods
 * record under the org with the same name, tax rate, specification, unit and tax code. It saves a
 * new record only when none is found.
 */
package kd.imc.sim.common.helper.goodsinfo;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.imc.bdm.common.constant.table.GoodsInfoConstant;
import kd.imc.bdm.common.helper.ImcBaseDataHelper;
import kd.imc.bdm.common.helper.InvItemConfigHelper;
import kd.imc.bdm.common.helper.cache.TaxClassCodeCheckHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;

/**
 * 根据发票明细按配置保存商品信息
 */
public class GoodsInfoEditHelp {

    private static final Log LOGGER = LogFactory.getLog(GoodsInfoEditHelp.class);


    /** 按规则保存商品
     */
    public static void saveGoodsInfoBySetting(DynamicObject invObj){
        long orgId = DynamicObjectUtil.getDynamicObjectLongValue(invObj.get("orgid"));

        DynamicObjectCollection items = invObj.getDynamicObjectCollection("items");

        for(DynamicObject item : items){
            // Lines with rowtype 1 are skipped and never produce a goods record.
            if ("1".equals(item.getString("rowtype"))){
                continue;
            }

            String goodsCode = item.getString("goodscode");
            // The line's goodscode is looked up as a tax classification code. Lines whose code
            // does not resolve are logged and skipped.
            DynamicObject taxClassCode = TaxClassCodeCheckHelper.geTaxCode(goodsCode);
            if(taxClassCode == null){
                LOGGER.info("税控服务云不存在该税收分类编码");
                continue;
            }
            String goodsName = item.getString("goodsname");
            //去掉名称前的 *分类简称* 前缀
            goodsName = goodsName.replaceAll("^\\*[A-Za-z0-9、\\u4E00-\\u9FA5]+\\*","");
            String unit = item.getString("unit");
            String specification = item.getString("specification");
            String taxRate = item.getString("taxrate");

            // The duplicate check requires all five attributes to match. A line that differs in
            // any one of them, for example only in unit, creates a separate goods record.
            QFilter filter =  ImcBaseDataHelper.getGoodsInfoFilter(orgId)
                    .and("name", "=", goodsName)
                    .and("taxrate", "=", taxRate)
                    .and("specifications", "=", specification)
                    .and("unit", "=", unit)
                    .and("taxcode", "=", taxClassCode.getPkValue());

            if (!QueryServiceHelper.exists("bdm_goods_info", filter.toArray())) {
                //保存数据
                DynamicObject org = BusinessDataServiceHelper.newDynamicObject("bos_org");
                org.set("id", orgId);

                DynamicObject goodsInfo = BusinessDataServiceHelper.newDynamicObject("bdm_goods_info");
                goodsInfo.set("taxcode", taxClassCode);
                goodsInfo.set("unit", unit);
                goodsInfo.set("specifications", specification);
                goodsInfo.set("taxrate", taxRate);
                goodsInfo.set("org", org);
                goodsInfo.set("useorg", org);
                // The number is "ATS" followed by an id taken from GoodsInfoConstant.
                goodsInfo.set("number", "ATS" + GoodsInfoConstant.getID());
                goodsInfo.set("privilegeflag", item.getString("taxpremark"));
                goodsInfo.set("privilegetype", item.getString("zzstsgl"));
                goodsInfo.set("priority", "1");
                goodsInfo.set("isinclusive", "1");
                goodsInfo.set("enable", "1");
                goodsInfo.set("name",goodsName);
                goodsInfo.set("creator", RequestContext.get().getUserId());
                goodsInfo.set("createorg", org);
                goodsInfo.set("ctrlstrategy", "7");
                goodsInfo.set("status", "C");
                goodsInfo.set("group", 1);
                goodsInfo.set("share","2");
                // Each new record is saved by its own save operation inside the loop. A later line
                // therefore runs its existence check after the saves of earlier lines.
                OperationServiceHelper.executeOperate("save", "bdm_goods_info", new DynamicObject[]{goodsInfo}, null);
            }
        }
    }


    public static void dealGoodsInfoBySetting(DynamicObject invObj){
        long org = DynamicObjectUtil.getDynamicObjectLongValue(invObj.get("orgid"));
        Map<String, Object> invItemConfig = InvItemConfigHelper.getInvItemConfig(org);
        //仅在配置开启从单据保存商品时处理
        if(null == invItemConfig || !Boolean.parseBoolean(String.valueOf(invItemConfig.get("savefrombill")))){
            return;
        }

        String invDataSource = invObj.getString("buyertype");
        // Only invoices whose buyertype is "4" reach the save step; any other value leaves the
        // invoice untouched.
        if("4".equals(invDataSource)){
            saveGoodsInfoBySetting(invObj);
        }
    }

}
