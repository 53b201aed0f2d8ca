/*
 * Gson-filled product row for record and search lists. Every field, including the iscom flag, is a
 * string with no setter, and any key missing from the JSON leaves its field null.
 */
package cn.norvemex.purchase.domain;

/**
 * 识别记录/搜索结果中的商品: cid = 投诉号, iscom = "2" 时可投诉
 */
public class Product {
	private String id;
	private String img;
	private String name;
	private String spec;
	private String factory;
	private String cid;
	private String iscom;

	public String getId() {
		return id;
	}

	public String getImg() {
		return img;
	}

	public String getName() {
		return name;
	}

	public String getSpec() {
		return spec;
	}

	public String getFactory() {
		return factory;
	}

	public String getCid() {
		return cid;
	}

	public String getIscom() {
		return iscom;
	}
}
