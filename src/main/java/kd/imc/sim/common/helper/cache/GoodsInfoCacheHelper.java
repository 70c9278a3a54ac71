/*
 * Loads goods records (bdm_goods_info) for an organization whose given key field matches any value
 * in a set, and indexes them by that field's value. Both methods build the same org filter, narrow
 * it to the key values, and load sorted by ctrlstrategy descending and then by priority.
 * getGoodsInfo keeps one record per key, so the sort decides which record is returned.
 * getGoodsInfoList keeps every record per key, in load order.
 */
package kd.imc.sim.common.helper.cache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.helper.ImcBaseDataHelper;
import kd.imc.bdm.common.helper.OrgHelper;
import kd.sdk.annotation.SdkDeprecated;

public class GoodsInfoCacheHelper {


    /**
     * 查询商品数据
     * @param key 主键，映射到所查询的key
     * @param keyValueSet key集合
     */
    @SdkDeprecated
    public static Map<String, DynamicObject> getGoodsInfo(String key, Long orgId, Set<String> keyValueSet) {

        String fields = "id,number,name,specifications,unit,taxrate,isinclusive,price,prices,taxcode,priority,ctrlstrategy,privilegeflag,privilegetype,filter_tag,coaltypecode";
        QFilter baseDataFilter = ImcBaseDataHelper.getGoodsInfoFilter(orgId);

        // An empty or null key set returns an empty map before any load, so this method never
        // queries without the key filter.
        if (CollectionUtils.isEmpty(keyValueSet)) {
            return new HashMap<>(1);
        }
        baseDataFilter.and(OrgHelper.getIdFilter(keyValueSet,key));

        DynamicObject[] goodsCodes = BusinessDataServiceHelper.load("bdm_goods_info", fields, baseDataFilter.toArray(),"ctrlstrategy desc,priority ");

        if (goodsCodes.length == 0) {
            return new HashMap<>(1);
        }

        // The merge function keeps the first record seen. When several records share a key value,
        // the one sorted first wins: higher ctrlstrategy first, then the smaller priority.
        return  Arrays.stream(goodsCodes).collect(Collectors.toMap(k -> k.getString(key), v -> v, (v1, v2) -> v1));
    }

    /**
     * 查询商品数据list
     * @param key 主键，映射到所查询的key
     * @param keyValueSet key集合
     */
    public static Map<String,List<DynamicObject>> getGoodsInfoList(String key, Long orgId, Set<String> keyValueSet) {

        String fields = "id,number,name,specifications,unit,taxrate,isinclusive,price,prices,taxcode,priority,ctrlstrategy,privilegeflag,privilegetype,filter_tag,coaltypecode";
        QFilter baseDataFilter = ImcBaseDataHelper.getGoodsInfoFilter(orgId);

        if (CollectionUtils.isEmpty(keyValueSet)) {
            return new HashMap<>(1);
        }
        baseDataFilter.and(OrgHelper.getIdFilter(keyValueSet,key));

        DynamicObject[] goodsCodes = BusinessDataServiceHelper.load("bdm_goods_info", fields, baseDataFilter.toArray(),"ctrlstrategy desc,priority ");

        if (goodsCodes.length == 0) {
            return new HashMap<>(1);
        }

        // Records with the same key value are appended to one list in load order, so element 0 of
        // each list follows the same precedence that getGoodsInfo applies.
        Map<String, List<DynamicObject>> map = new HashMap<>(16);
        for (DynamicObject obj : goodsCodes) {
            String mapKey = obj.getString(key);
            List<DynamicObject> list = map.get(mapKey);
            if (list == null) {
                list = new ArrayList<>(4);
            }
            list.add(obj);
            map.put(mapKey, list);
        }
        return map;
    }
}
