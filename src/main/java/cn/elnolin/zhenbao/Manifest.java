package cn.elnolin.zhenbao;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
	/**
	 * Custom permission name scoped to this app's package, used for JPush messages.
	 */
	public final static class permission {
		public static final String JPUSH_MESSAGE = "cn.elnolin.zhenbao.permission.JPUSH_MESSAGE";
	}
}
