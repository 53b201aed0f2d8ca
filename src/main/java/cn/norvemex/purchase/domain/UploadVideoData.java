/*
 * Serializable Gson record for one uploaded video with no setters; missing keys leave any of its
 * four strings null.
 */
package cn.norvemex.purchase.domain;

import java.io.Serializable;

/**
 * 上传的一段视频: url = 封面图, upload = 视频地址
 */
public class UploadVideoData implements Serializable {
	private String title;
	private String desc;
	private String url;
	private String upload;

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getUrl() {
		return url;
	}

	public String getUpload() {
		return upload;
	}
}
