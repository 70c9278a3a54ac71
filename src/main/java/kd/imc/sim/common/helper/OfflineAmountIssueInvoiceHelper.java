/*
 * Deprecated, empty class that declares no fields, methods or behaviour.
 */
package kd.imc.sim.common.helper;

@Deprecated
public class OfflineAmountIssueInvoiceHelper {
}
