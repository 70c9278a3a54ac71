/*
 * Declares an empty class with no fields or methods, so its instances carry no data.
 */
package kd.imc.sim.common.dto.bgd.response;

public class BgdResponseDTO {

}
