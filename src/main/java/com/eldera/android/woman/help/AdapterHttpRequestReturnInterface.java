package com.eldera.android.woman.help;

/**
 * 适配器HttpRequest接口
 */
public interface AdapterHttpRequestReturnInterface {

	/**
	 * 操作完成
	 */
	public void complete(String json);
	
	/**
	 * 操作失败
	 */
	public void fail(String result);
}
