package kd.imc.sim.common.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.constant.IssueType;
import kd.imc.bdm.common.enums.IssueStatusEnum;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.DateUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 发票宽表处理类
 */
public class WideInvoiceSevice {
    private static Log logger = LogFactory.getLog(WideInvoiceSevice.class);

    public static String WIDE_INVOICE="sim_wide_invoice";
    public static String WIDE_CONFIG="sim_wide_config";
    private static String STOP_FLAG="InvoiceWideTableSeviceStop";

    /**
     * 判断企业是否在宽表开关里
     */
    public static boolean isWideTable(String taxNo){
        // A null or empty tax number counts as not enabled, without querying.
        if(StringUtils.isEmpty(taxNo)){
            return false;
        }
        // Only config rows with status "1" switch the wide table on.
        return QueryServiceHelper.exists(WIDE_CONFIG,new QFilter("salertaxno","=",taxNo)
                .and("status","=","1").toArray());
    }

    public static void addInvoiceToWide(DynamicObject invoice){
        // Every failure is logged and swallowed, so wide-table upkeep never breaks the caller's
        // invoice flow.
        try {
            if(!isWideTable(invoice.getString("salertaxno"))){
                return;
            }
            // Red invoices and invoices not issued successfully never enter the wide table.
            if(IssueType.RED_INVOICE.getTypeCode().equals(invoice.getString("issuetype"))
                    || !IssueStatusEnum.ok.getCode().equals(invoice.getString("issuestatus"))){
                return;
            }
            if("3".equals(invoice.getString("invoicestatus"))||"6".equals(invoice.getString("invoicestatus"))){//作废
                // Statuses "3" and "6" remove the invoice's rows. queryInoiceId excludes the same
                // two statuses, so keep both lists in step.
                delete(invoice.getString("invoicecode"),invoice.getString("invoiceno"));
                return;
            }
            List<Long> invoiceIdList= new ArrayList<Long>(1);
            invoiceIdList.add(BigDecimalUtil.transDecimal(invoice.get("id")).longValue());
            insertToWide(invoiceIdList);
        }catch (Exception e){
            logger.error("发票插入宽表失败",e);
        }
    }

    private static void delete(String invoiceCode,String invoiceNo){
        // This matches on the code-plus-number key, so every item row of that invoice is removed.
        String longNumber=getInvoiceLontNumber(invoiceCode,invoiceNo);
        QFilter deleteQfilter=new QFilter("longnumber","=",longNumber);
        DeleteServiceHelper.delete(WIDE_INVOICE,deleteQfilter.toArray());
    }

    /**
     * This writes one wide row per invoice item and returns the highest invoice id among the rows
     * written, or 0 when none are written.
     */
    public static Long insertToWide(List<Long> idList){
        Set<String> wideSet=getWideFieldSet();
        DynamicObjectCollection invoiceCollect= QueryServiceHelper.query("sim_vatinvoice"
                , getWideTableAddFields(wideSet)
                ,new QFilter("id","in",idList).toArray());
        if(CollectionUtils.isEmpty(invoiceCollect)){
            return 0L;
        }
        // Keys are the column aliases the query actually returned; wide fields with no matching
        // invoice column stay unset.
        Map<String,String> valFieldMap=new HashMap<>(1);
        DataEntityPropertyCollection properties=invoiceCollect.getDynamicObjectType().getProperties();
        for (IDataEntityProperty subproperty : properties) {
            valFieldMap.put(subproperty.getName(),"1");
        }
        List<DynamicObject> wideInvoiceList=new ArrayList<>(invoiceCollect.size());
        Set<String> longNumberSet=new HashSet<>(8);
        long maxInvoiceId=0L;
        for (DynamicObject invoice : invoiceCollect) {
            // Rows whose rowtype is "1" are skipped, as are rows with a non-zero itemseq whose
            // remaining red amount is zero or less. itemremainredamount must be present whenever
            // itemseq is non-zero.
            if("1".equals(invoice.getString("rowtype"))||(invoice.getInt("itemseq")!=0 && invoice.getBigDecimal("itemremainredamount").compareTo(BigDecimal.ZERO)<=0)){
                continue;
            }
            long invoiceId=invoice.getLong("invoiceid");
            if(invoiceId>maxInvoiceId){
                maxInvoiceId=invoiceId;
            }
            DynamicObject wideInvoice=BusinessDataServiceHelper.newDynamicObject(WIDE_INVOICE);
            for (String field : wideSet) {
                if(valFieldMap.get(field)!=null){
                    wideInvoice.set(field,invoice.get(field));
                }
            }
            // The key is the trimmed code followed by the trimmed number, with nulls as empty;
            // code "1100" and number "0042" give "11000042".
            String longNumber=getInvoiceLontNumber(invoice.getString("invoicecode"),invoice.getString("invoiceno"));
            wideInvoice.set("longnumber",longNumber);
            longNumberSet.add(longNumber);
            wideInvoiceList.add(wideInvoice);
        }
        // Deleting by key before saving makes a rerun for the same invoice replace its rows
        // instead of duplicating them.
        QFilter deleteQfilter=new QFilter("longnumber","in",longNumberSet);
        DeleteServiceHelper.delete(WIDE_INVOICE,deleteQfilter.toArray());
        SaveServiceHelper.save(wideInvoiceList.toArray(new DynamicObject[0]));
        return maxInvoiceId;
    }

    private static String getInvoiceLontNumber(String invoiceCode,String invoiceNo){
        return StringUtils.trimToEmpty(invoiceCode)+StringUtils.trimToEmpty(invoiceNo);
    }

    /**
     *更新对应宽表的占用状态
     */
    public static void dealOneWideInvoiceOccupyStatus(DynamicObject invoice){
        ArrayList<DynamicObject> invoiceList=new ArrayList<>();
        invoiceList.add(invoice);
        dealWideInvoiceOccupyStatus(invoiceList);
    }
    /**
     * 更新宽表的占用状态
     */
    public static void dealWideInvoiceOccupyStatus(List<DynamicObject> invoices){
        // The list must hold one entity type. Only the first element is checked, and lists that
        // are not sim_vatinvoice are ignored.
        if(invoices.size()==0){
            return;
        }
        boolean isInvoice="sim_vatinvoice".equals(invoices.get(0).getDataEntityType().getName());
        if(!isInvoice){
            return;
        }
        HashMap<Long,DynamicObject> invoiceIdInvoiceMap=new HashMap<>();
        List<List<Long>> itemIdList=new ArrayList<>();
        List<Long> currentIdList=new ArrayList<>();
        Set<Long> invoiceIdSet=invoices.stream().map((o1) -> o1.getLong("id")).collect(Collectors.toSet());
        DynamicObject[] dbInvoices=BusinessDataServiceHelper.load("sim_vatinvoice",
                "salertaxno,items.id", new QFilter("id","in",invoiceIdSet).toArray());
        for (DynamicObject invoice : invoices) {
            invoiceIdInvoiceMap.put(invoice.getLong("id"),invoice);
        }
        for (DynamicObject invoice : dbInvoices) {
            DynamicObjectCollection items=invoice.getDynamicObjectCollection("items");
            for (DynamicObject item : items) {
                currentIdList.add(item.getLong("id"));
            }
            // The size is checked after each whole invoice, so a batch can exceed 200000 ids by
            // one invoice's item count. Batching keeps the in-filter bounded.
            if(currentIdList.size()>200000){//明细超过20万行时分批
                itemIdList.add(currentIdList);
                currentIdList=new ArrayList<>();
            }
        }
        if(currentIdList.size()>0){
            itemIdList.add(currentIdList);
        }
        // The switch is read only from the first loaded invoice's seller, so the batch is expected
        // to share one seller tax number.
        if(dbInvoices.length>0 && isWideTable(dbInvoices[0].getString("salertaxno"))){
            for (List<Long> widePks : itemIdList) {
                // Wide rows carry the item id as their id (set in getWideTableAddFields), so item
                // ids select them directly.
                DynamicObject[] wides=BusinessDataServiceHelper.load(WIDE_INVOICE,"invoiceid,occupystatus",
                        new QFilter("id","in",widePks).toArray());
                for (DynamicObject wide : wides) {
                    // The status comes from the passed-in objects, not from the database copies
                    // loaded above.
                    DynamicObject invoice=invoiceIdInvoiceMap.get(wide.getLong("invoiceid"));
                    if(null!=invoice){
                        wide.set("occupystatus",invoice.getString("occupystatus"));
                    }
                }
                if(wides.length>0){
                    ImcSaveServiceHelper.save(wides);
                }
            }
        }
    }

    /**
     * 获取宽表所有字段
     */
    private static Set<String> getWideFieldSet(){
        Set<String> wideSet=new HashSet<>();
        MainEntityType mainEntityType= EntityMetadataCache.getDataEntityType(WIDE_INVOICE);
        DataEntityPropertyCollection collect=mainEntityType.getProperties();
        for (IDataEntityProperty property : collect) {
            wideSet.add(property.getName());
        }
        return wideSet;
    }

    /**
     * 获取宽表查询的字段列表
     */
    private static String getWideTableAddFields(Set<String> wideSet){
        //区分基础信息和明细字段
        MainEntityType invoiceMainEntityType=EntityMetadataCache.getDataEntityType("sim_vatinvoice");
        DataEntityPropertyCollection invoicepropertys=invoiceMainEntityType.getProperties();
        Map<String,String> allMap=new HashMap<>(16);
        for (IDataEntityProperty property : invoicepropertys) {
            if(property instanceof EntryProp){
                if("items".equals(property.getName())){
                    EntryProp items=(EntryProp)property;
                    DynamicObjectType dynamicObjectType=items.getDynamicCollectionItemPropertyType();
                    DataEntityPropertyCollection properties=dynamicObjectType.getProperties();
                    for (IDataEntityProperty subproperty : properties) {
                        allMap.put(subproperty.getName(),"items");
                    }
                }
            }else{
                allMap.put(property.getName(),"main");
            }
        }
        StringBuilder sb=new StringBuilder();
        // insertToWide reads these three aliases. The wide field "id" is skipped below because
        // items.id already fills it.
        sb.append("id as invoiceid,items.id as id,items.seq as itemseq");
        for (String field : wideSet) {
            if("id".equals(field)){
                continue;
            }
            String type=allMap.get(field);
            if("items".equals(type)){
                sb.append(",items.").append(field).append(" as ").append(field);
            }else if("main".equals(type)){
                sb.append(',').append(field);
            }
        }
        return sb.toString();
    }

    public static void stopMigrate(){
        // invoiceMigrate checks this flag before each page and clears it when it starts, so it
        // only halts a run already in progress.
        CacheHelper.put(STOP_FLAG,"1",60*3);
    }
    public static void invoiceMigrate(String taxNo){
        QFilter filter=new QFilter("salertaxno","=",taxNo);
        DynamicObject obj=QueryServiceHelper.queryOne(WIDE_CONFIG, "id,datadate,salertaxno,pagesize,invoiceid",
                 filter.toArray());
        if(obj!=null){
            CacheHelper.remove(STOP_FLAG);
            Date  dataDate=obj.getDate("datadate");
            // A missing or future start date aborts without touching the config.
            if(null==dataDate || dataDate.compareTo(new Date())>0){
                logger.info("时间范围错误");
                return;
            }
            Date startDate=DateUtils.trunc(dataDate);
            // The upper bound is tomorrow at 00:00, so today's invoices are included.
            Date maxDate=DateUtils.addDay(DateUtils.trunc(new Date()),1);
            // This is the resume point inside the datadate day; it is reset to 0 whenever a day
            // completes.
            Long maxId=obj.getLong("invoiceid");
            int pageSize=obj.getInt("pagesize");
            DynamicObject configUpdate= BusinessDataServiceHelper.newDynamicObject(WIDE_CONFIG);
            configUpdate.set("id",obj.get("id"));
            while(startDate.compareTo(maxDate)<0){
                Date endDate=DateUtils.addDay(startDate,1);
                //按当前日期分页迁移
                int times=0;
                while(true){
                    if(CacheHelper.get(STOP_FLAG)!=null){//存在暂停标记时停止迁移
                        return;
                    }
                    // Keyset paging returns ids above maxId in ascending order, so the last id is
                    // the largest on the page.
                    List<Long> list=queryInoiceId(taxNo,startDate,endDate,maxId,pageSize);
                    if(list.size()>0){
                        // insertToWide may return 0 or a smaller id when it filters rows out, so
                        // the page's last id keeps paging moving forward.
                        maxId=Math.max(insertToWide(list),list.get(list.size()-1));
                        logger.info("宽表数据迁移{},{},{},{}",taxNo,maxId,DateUtils.format(startDate),times++);
                    }
                    // Progress is saved after every page, so a stop or failure resumes from the
                    // last finished page. A short page closes the day by moving datadate on and
                    // resetting invoiceid.
                    configUpdate.set("invoiceid",maxId);
                    // pagesize must be at least 1, since a day ends only when a page returns fewer
                    // rows than pagesize.
                    if(list.size()<pageSize){
                        configUpdate.set("datadate",endDate);
                        configUpdate.set("invoiceid",0L);
                    }
                    SaveServiceHelper.update(configUpdate);
                    if(list.size()<pageSize){
                        break;
                    }
                }
                // The next day starts again from the lowest id.
                maxId=0L;
                startDate=endDate;
            }

        }
    }
    private static List<Long> queryInoiceId(String taxNo,Date startDate,Date endDate,Long maxId,int pageSize){
        QFilter filter1=new QFilter("salertaxno","=",taxNo);
        QFilter filter2=new QFilter("issuetime",">=",startDate);
        QFilter filter3=new QFilter("issuetime","<",endDate);
        // These conditions mirror addInvoiceToWide: blue invoices that were issued successfully
        // and are not in status "3" or "6".
        QFilter filter4=new QFilter("issuetype","=",IssueType.BLUE_INVOICE.getTypeCode());
        QFilter filter5=new QFilter("issuestatus","=",IssueStatusEnum.ok.getCode());
        QFilter filter6=new QFilter("invoicestatus","not in", new String[]{"6","3"});
        QFilter filter7=new QFilter("id",">",maxId);
        DynamicObjectCollection collect=QueryServiceHelper.query("sim_vatinvoice",
                "id",new QFilter[]{filter1,filter2,filter3,filter4,filter5,filter6,filter7},"id",pageSize);
        List<Long> list=new ArrayList<>(pageSize);
        for (DynamicObject obj : collect) {
            list.add(obj.getLong("id"));
        }
        return list;
    }
}
