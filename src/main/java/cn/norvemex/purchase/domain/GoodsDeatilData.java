/*
 * Goods detail record filled by Gson from JSON keys that match the field names; fields with no
 * matching key stay null.
 */
package cn.norvemex.purchase.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 商品详情 (User/proDetails, User/searchProduct)
 */
public class GoodsDeatilData implements Serializable {
	private String id;
	private String name;
	private String code;
	private String spec;
	private String brand;
	private String factory;
	private String originplace;
	private String cate;
	private String buytime;
	private String buyaddr;
	private String remarks;
	/**
	 * Null when the JSON has no imgs key.
	 */
	private List<ImageData> imgs;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public String getSpec() {
		return spec;
	}

	public String getBrand() {
		return brand;
	}

	public String getFactory() {
		return factory;
	}

	public String getOriginplace() {
		return originplace;
	}

	public String getCate() {
		return cate;
	}

	public String getBuytime() {
		return buytime;
	}

	public String getBuyaddr() {
		return buyaddr;
	}

	public String getRemarks() {
		return remarks;
	}

	public List<ImageData> getImgs() {
		return imgs;
	}
}
