/*
 * Serializable holder that groups image entries under pro and video entries under mp4 into one
 * object, with plain getters and setters and no checks.
 */
package cn.norvemex.purchase.domain;

import java.io.Serializable;
import java.util.List;

public class UploadDatas implements Serializable{
	private List<UploadImgData> pro;
	private List<UploadVideoData> mp4;
	public List<UploadImgData> getPro() {
		return pro;
	}
	public void setPro(List<UploadImgData> pro) {
		this.pro = pro;
	}
	public List<UploadVideoData> getMp4() {
		return mp4;
	}
	public void setMp4(List<UploadVideoData> mp4) {
		this.mp4 = mp4;
	}
}
