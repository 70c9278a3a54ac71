package kd.imc.sim.common.dto.matchconfirm;

/**
 * 红字确认单匹配的源数据
 */
public class MatchRedConfirmBillDTO {
}
