/*
 * Serializable single-field record, so GoodsDeatilData can be serialized together with its images.
 */
package cn.norvemex.purchase.domain;

import java.io.Serializable;

/**
 * 商品的一张照片, upload = 图片地址
 */
public class ImageData implements Serializable {
	private String upload;

	public String getUpload() {
		return upload;
	}
}
