/*
 * Converts a list filter's date value into a map with startDate and endDate entries, or returns
 * null when the value is not recognized.
 */
package kd.imc.sim.common.utils;

import com.google.common.collect.Maps;

import java.util.Date;
import java.util.Map;

/**
 * 此类用于单独获取列表过滤框日期方法
 */
public class GetCurrentFilterDate {

    /**
     *  处理业务列表过滤框, 需要根据选择的值进行日期设定
     */
    public static Map<String, Date> dealBillListCurrentFilterDate(Object filterValue){
        //用于存放起始时间和结束时间的Map
        Map<String, Date> result;
        // Null is mapped to the string "null", so it takes the same branch as "63".
        String dateFilterType = filterValue == null ? "null" : filterValue.toString();
        //这里面都是kd平台的日期过滤器默认日期code
        switch (dateFilterType) {
            case "63":
            case "null":
                //本月1号到当前时刻
                result = Maps.newHashMapWithExpectedSize(2);
                result.put("startDate", kd.imc.bdm.common.util.DateUtils.getFirstDateOfMonth(new Date()));
                result.put("endDate", new Date());
                return result;
            case "10":
                //本周这一周
                result = Maps.newHashMapWithExpectedSize(2);
                result.put("startDate", kd.imc.bdm.common.util.DateUtils.getFirstDayOfWeek());
                result.put("endDate", new Date());
                return result;
            case "13":
                //今天
                result = Maps.newHashMapWithExpectedSize(2);
                // Both bounds are the current moment, not the start and end of the day.
                result.put("startDate", new Date());
                result.put("endDate", new Date());
                return result;
            case "24":
                //最近三个月
                result = Maps.newHashMapWithExpectedSize(2);
                result.put("startDate", kd.imc.bdm.common.util.DateUtils.getFirstDateOfThreeMonth(new Date()));
                result.put("endDate", new Date());
                return result;
            default:
                //自定义的日期区间
                if(dateFilterType.length() > 10){
                    //通过,号分割
                    String[] split = dateFilterType.split(",");
                    if(split.length > 1){
                        result = Maps.newHashMapWithExpectedSize(2);
                        //分别是第一个元素第一个字符开始,会包含左括号
                        result.put("startDate", kd.imc.bdm.common.util.DateUtils.stringToDate(split[0].trim().substring(1), "yyyy-MM-dd"));
                        //第二个元素,最后会包含右括号
                        result.put("endDate", kd.imc.bdm.common.util.DateUtils.stringToDate(split[1].trim().substring(0, split[1].length() - 2), "yyyy-MM-dd"));
                        return result;
                    }
                }
                //否则就返回null
                return null;
        }
    }

}
