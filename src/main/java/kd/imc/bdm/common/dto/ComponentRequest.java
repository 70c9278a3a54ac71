/*
 * Holds one request to the tax-control component. Both constructors funnel into the four-argument
 * one and there are no setters, so the values are fixed once built.
 */
package kd.imc.bdm.common.dto;

/**
 * 税控组件请求：czlx 操作类型，sjd 业务数据，hxbzdh 终端标识
 */
public class ComponentRequest {

    private String czlx;
    private Object sjd;
    private Object sbbh;
    private String hxbzdh;

    /**
     * Leaves sbbh null by passing null explicitly to the four-argument constructor.
     */
    public ComponentRequest(String czlx, Object sjd, String hxbzdh) {
        this(czlx, sjd, null, hxbzdh);
    }

    public ComponentRequest(String czlx, Object sjd, Object sbbh, String hxbzdh) {
        this.czlx = czlx;
        this.sjd = sjd;
        this.sbbh = sbbh;
        this.hxbzdh = hxbzdh;
    }

    public String getCzlx() {
        return czlx;
    }

    public Object getSjd() {
        return sjd;
    }

    /**
     * 设备编号，为空时按请求地址对应的设备处理
     */
    public Object getSbbh() {
        return sbbh;
    }

    public String getHxbzdh() {
        return hxbzdh;
    }
}
