package com.alterio.sdk.callback;

/**
 * Reports an event name and user name for statistics.
 */
public interface EventCallBack
{
	/**
	 * 用于统计的回调
	 * @param eventName 事件名称
	 * @param userName 用户名
	 */
	public void eventCallback(final String eventName,final String userName);
}
