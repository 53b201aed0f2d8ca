package cn.norvemex.purchase.network.entity;

/**
 * 服务器返回的错误（code 不是 "1"），msg 为服务器的 message
 */
public class MamaHaoServerError {

	public String msg;
}
