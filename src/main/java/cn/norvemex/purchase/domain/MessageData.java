/*
 * Gson-filled message with its text and add time, both kept as strings.
 */
package cn.norvemex.purchase.domain;

/**
 * 我的消息
 */
public class MessageData {
	private String info;
	private String addtime;

	public String getInfo() {
		return info;
	}

	public String getAddtime() {
		return addtime;
	}
}
