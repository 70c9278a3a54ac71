/*
 * Picks the issuing implementation for an invoice. A fixed set is registered at class load in
 * insertion order. Each lookup first merges in extra implementations named in the
 * imc_sim_issue_invoice_service config, creating each class by reflection. It then asks the
 * registered implementations, in reverse order, whether they support the invoice and returns the
 * first that does. Registration and the snapshot of the map happen under the class lock, while the
 * support checks run outside it.
 */
package kd.imc.sim.common.service.issueinvoice;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.sim.common.service.issueinvoice.impl.AllEleIssueInvoiceImpl;
import kd.imc.sim.common.service.issueinvoice.impl.BlockChainIssueInvoiceImpl;
import kd.imc.sim.common.service.issueinvoice.impl.BwServerIssueInvoiceImpl;
import kd.imc.sim.common.service.issueinvoice.impl.ComponentIssueInvoiceImpl;
import kd.imc.sim.common.service.issueinvoice.impl.HostModeIssueInvoiceImpl;
import kd.imc.sim.common.service.issueinvoice.impl.LyServerIssueInvoiceImpl;
import kd.imc.sim.common.service.issueinvoice.impl.VirtualUkeyIssueInvoiceImpl;

/**
 * @ClassName: IssueInvoiceFactory
 * @Description: 开票工厂类
 */
public class IssueInvoiceFactory {
	private static final Log LOG = LogFactory.getLog(IssueInvoiceFactory.class);
	/**
	 * Registry shared by all callers. LinkedHashMap keeps insertion order, and that order sets
	 * priority because lookup walks it backwards, so the first entry, component, is tried last.
	 */
	private static LinkedHashMap<String, IIssueInvoice> issueInvoiceServiceMap = new LinkedHashMap<>();
	static {
		issueInvoiceServiceMap.put("component", new ComponentIssueInvoiceImpl());
		issueInvoiceServiceMap.put("blockChain", new BlockChainIssueInvoiceImpl());
		issueInvoiceServiceMap.put("bwServer", new BwServerIssueInvoiceImpl());
		issueInvoiceServiceMap.put("hostMode", new HostModeIssueInvoiceImpl());
		issueInvoiceServiceMap.put("lyServer", new LyServerIssueInvoiceImpl());
		issueInvoiceServiceMap.put("virtualUkey", new VirtualUkeyIssueInvoiceImpl());
		issueInvoiceServiceMap.put("allEle", new AllEleIssueInvoiceImpl());
	}
	/**
	 * Reads the config map and keeps only keys beginning with imc, e.g. {imcA=some.Class, other=x}
	 * becomes {imcA=some.Class}. Any exception is swallowed, and the map is returned as it stood.
	 */
	private static Map<String, String> getSimIssueInvoiceServiceMap(){
		Map<String, String> issueServiceMap = new HashMap<>(4);
		try {
			issueServiceMap = ImcConfigUtil.getValue("imc_sim_issue_invoice_service");
			if(CollectionUtils.isEmpty(issueServiceMap)){
				CacheHelper.put("imc_sim_issue_invoice_service", SerializationUtils.toJsonString(issueServiceMap), 24*60*60);
			}
			issueServiceMap.entrySet().removeIf(config -> !config.getKey().startsWith("imc"));
		}catch (Exception ignored){}
		return issueServiceMap;
	}

	@SuppressWarnings("unchecked")
	public static IIssueInvoice getIssueInvoice(DynamicObject invoice) {

		synchronized (IssueInvoiceFactory.class) {
			try {
				Map<String, String> issueServiceClassNameMap = getSimIssueInvoiceServiceMap();
				if(CollectionUtils.isEmpty(issueServiceClassNameMap)){
					// With no config, drops entries loaded from an earlier config (their keys
					// start with imc) so they are no longer offered.
					issueInvoiceServiceMap.entrySet().removeIf(next -> next.getKey().startsWith("imc"));
				}
				Set<Map.Entry<String, String>> entries = issueServiceClassNameMap.entrySet();
				for (Map.Entry<String, String> entry : entries) {
					// A key that is already registered is not reloaded, so a new class name for it
					// takes effect only after the config empties and the entry is dropped.
					if(issueInvoiceServiceMap.containsKey(entry.getKey())){
						continue;
					}
					// A class that cannot be found or created ends the loop. Entries added before
					// it stay, and later ones wait for the next call.
					Class<IIssueInvoice> clazz = (Class<IIssueInvoice>) Class.forName(entry.getValue());
					issueInvoiceServiceMap.put(entry.getKey(),clazz.newInstance());
				}
			}catch (Exception e){
				LOG.info("未找到对应的开票实现类");
			}
		}
		try {
			IIssueInvoice[] serviceArr;
			synchronized (IssueInvoiceFactory.class) {
				// Copies the values under the lock so the support checks do not race with another
				// thread adding entries.
				serviceArr = issueInvoiceServiceMap.values().toArray(new IIssueInvoice[0]);
			}
			// Reverse order lets config-loaded implementations win over the built-in ones.
			// Component supports every invoice, so it ends the search if nothing else matched.
			for (int i = serviceArr.length-1; i >= 0; i--) {
				IIssueInvoice iIssueInvoice = serviceArr[i];
				if (iIssueInvoice.support(invoice)) {
					return iIssueInvoice;
				}
			}
		}catch (Exception ignored){}
		// Reached only when a support check throws, because component accepts every invoice.
		throw new MsgException(ResManager.loadKDString("暂不支持该开票方式", "IssueInvoiceFactory_0", "imc-sim-common"));
	}
}
