/*
 * Immutable list row created through its constructor; there are no setters, so its values never
 * change after construction.
 */
package cn.norvemex.purchase.domain;

/**
 * 上传记录列表的一行: type 0 图片, 1 视频; img = 封面
 */
public class UploadData {
	private String title;
	private int type;
	private String img;

	public UploadData(String title, int type, String img) {
		this.title = title;
		this.type = type;
		this.img = img;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public String getImg() {
		return img;
	}
}
