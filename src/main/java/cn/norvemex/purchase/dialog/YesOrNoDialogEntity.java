/*
 * Immutable holder for the message and the cancel and OK labels, which YesOrNoDialog copies into
 * its views at construction.
 */
package cn.norvemex.purchase.dialog;

/**
 * YesOrNoDialog 的提示语和两个按钮的文字
 */
public class YesOrNoDialogEntity {
	private final String msg;
	private final String cancelText;
	private final String okText;

	public YesOrNoDialogEntity(String msg, String cancelText, String okText) {
		this.msg = msg;
		this.cancelText = cancelText;
		this.okText = okText;
	}

	public String getMsg() {
		return msg;
	}

	public String getCancelText() {
		return cancelText;
	}

	public String getOkText() {
		return okText;
	}
}
