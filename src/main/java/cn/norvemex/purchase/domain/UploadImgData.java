/*
 * Serializable Gson record pairing an image address with its remarks; it has no setters.
 */
package cn.norvemex.purchase.domain;

import java.io.Serializable;

/**
 * 上传的一张图片及其描述
 */
public class UploadImgData implements Serializable {
	private String img;
	private String remarks;

	public String getImg() {
		return img;
	}

	public String getRemarks() {
		return remarks;
	}
}
