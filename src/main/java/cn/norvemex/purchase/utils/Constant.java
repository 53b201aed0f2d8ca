/*
 * Holds app-wide string constants. The base address for the app's requests is read once, when the
 * class loads, and a system property can override it.
 */
package cn.norvemex.purchase.utils;

public class Constant {

	/** 接口地址，可用系统属性 app.url_base 改写 */
	public static final String URL_BASE = System.getProperty("app.url_base",
			"http://www.upload-service.example/admin.php/App/");

	/** initTitleBar 的左按钮传这个值时显示返回箭头 */
	public static final String DEFAULT_LEFT_BACK = "default_left_back";
}
