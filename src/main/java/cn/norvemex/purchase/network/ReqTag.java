/*
 * Immutable request tag carrying an id and the simple-reply flag, made through Builder; the flag
 * defaults to false.
 */
package cn.norvemex.purchase.network;

/**
 * 请求的标识，回调里用 getReqId() 区分是哪个请求
 */
public class ReqTag {

	private final int reqId;
	private final boolean handleSimpleRes;

	private ReqTag(int reqId, boolean handleSimpleRes) {
		this.reqId = reqId;
		this.handleSimpleRes = handleSimpleRes;
	}

	public int getReqId() {
		return reqId;
	}

	/** 为 true 时，code 为 "1" 但没有 data 的回复也算成功（data 为 null） */
	public boolean isHandleSimpleRes() {
		return handleSimpleRes;
	}

	public static class Builder {

		private boolean handleSimpleRes;

		public Builder handleSimpleRes(boolean handleSimpleRes) {
			this.handleSimpleRes = handleSimpleRes;
			return this;
		}

		/**
		 * Can be called repeatedly to make several tags that share the current flag.
		 */
		public ReqTag build(int reqId) {
			return new ReqTag(reqId, handleSimpleRes);
		}
	}
}
