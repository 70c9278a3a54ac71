/*
 * Adds one localized tip text to the constants inherited from InvoiceConstant.
 */
package kd.imc.sim.common.constant;

import kd.bos.dataentity.resource.ResManager;

public interface BillConstant extends InvoiceConstant {

    String TIP_ITEM_DETAIL = ResManager.loadKDString( "详见对应正数发票及清单", "BillConstant_0", "imc-sim-common");
}
