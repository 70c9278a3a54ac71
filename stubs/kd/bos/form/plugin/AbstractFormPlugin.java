// Part of the platform stand-in (kd.bos): the base of form plug-ins; the host hands it its view.
package kd.bos.form.plugin;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;

public class AbstractFormPlugin {

    private IFormView view;
    private final Map<String, String> cache = new HashMap<>();
    /**
     * The cache map belongs to this plug-in object; the platform's page cache is shared across a
     * page.
     */
    private final IPageCache pageCache = new IPageCache() {
        @Override
        public void put(String key, String value) {
            cache.put(key, value);
        }

        @Override
        public String get(String key) {
            return cache.get(key);
        }
    };

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public <T extends Control> T getControl(String key) {
        return view.getControl(key);
    }

    public IPageCache getPageCache() {
        return pageCache;
    }
}
