/*
 * Receiver for request outcomes; what data holds on success depends on the request class that
 * reports it.
 */
package cn.norvemex.purchase.network;

import cn.norvemex.purchase.network.entity.MamaHaoServerError;

public interface ApiCallBack {

	void onApiOnSuccess(ReqTag tag, Object data);

	/** serverError: 服务器返回的错误；clientError: 网络或解析错误。两者只有一个不为 null */
	void onApiFailure(ReqTag tag, MamaHaoServerError serverError, AbstractRequest.MamaHaoError clientError);
}
