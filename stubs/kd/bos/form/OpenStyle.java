// Part of the platform stand-in (kd.bos): the open style of a form.
package kd.bos.form;

public class OpenStyle {

    /**
     * This stub ignores the show type, while the platform's OpenStyle keeps it and uses it to open
     * the form.
     */
    public void setShowType(ShowType showType) {
        // 替身不区分页面的打开方式
    }
}
