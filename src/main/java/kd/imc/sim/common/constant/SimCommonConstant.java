/*
 * Holds the display time for prompts: 3000 ms, three seconds.
 */
package kd.imc.sim.common.constant;

public class SimCommonConstant {

    /**
     * 提示信息显示时长（毫秒）
     */
    public static final int SHOW_TIME = 3000;
}
