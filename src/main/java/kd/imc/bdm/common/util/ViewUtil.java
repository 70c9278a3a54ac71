/*
 * Opens forms from a form plugin's view. openDialog reports the dialog's close back to the plugin
 * under an action id, and openTrackListPage opens a list page in a new main tab, restricted by
 * primary keys passed as a custom parameter.
 */
package kd.imc.bdm.common.util;

import java.util.Collection;
import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 打开页面
 */
public class ViewUtil {

    /**
     * 打开对话框，params 为页面的自定义参数；actionId 为关闭回调标识
     */
    public static void openDialog(AbstractFormPlugin plugin, Map<String, Object> params, String formId, String actionId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        // The caller's params are copied into the form's custom params before showing; putAll
        // throws on a null map.
        parameter.getCustomParams().putAll(params);
        // The plugin receives the close event tagged with actionId, which it uses to tell dialogs
        // apart.
        parameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        plugin.getView().showForm(parameter);
    }

    /**
     * 在新页签打开列表，只显示主键在 pks 中的单据
     */
    public static void openTrackListPage(AbstractFormPlugin plugin, String listFormId, Collection<Object> pks) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(listFormId);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.getCustomParams().put("pks", pks);
        plugin.getView().showForm(parameter);
    }
}
