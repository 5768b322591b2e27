package com.gartalix.service.xmlloader;

/**
 * 文件数据注册到服务的事件消息监听器
 * 
 * 
 */
public interface RegisterXmlToServerMessage {
	/**
	 * 触发事件
	 * 
	 * @param arg 参数
	 */
	public void fire(Object arg);

	/**
	 * 事件类型
	 * 
	 *
	 */
	public enum EVENT_TYPE {
		/**
		 * 数据服务的注册
		 */
		data_service_register,
		/**
		 * 数据源的注册
		 */
		data_sources_register
	}
}
