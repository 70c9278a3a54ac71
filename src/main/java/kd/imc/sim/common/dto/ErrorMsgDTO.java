package kd.imc.sim.common.dto;

/**
 * 特殊商品编码备注校验的错误信息
 */
public class ErrorMsgDTO {
}
