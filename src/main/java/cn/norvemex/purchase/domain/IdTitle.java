/*
 * Gson-filled id, title and content record with no setters; missing keys leave fields null.
 */
package cn.norvemex.purchase.domain;

/**
 * 分类/文章: id, 标题, 内容
 */
public class IdTitle {
	private String id;
	private String title;
	private String content;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
