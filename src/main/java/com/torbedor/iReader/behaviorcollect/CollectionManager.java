/*
 * Holds a static event hook that takes an event ID and returns at once.
 */
package com.torbedor.iReader.behaviorcollect;

/**行为数据采集的管理*/
public class CollectionManager {
	
	public CollectionManager()
	{
		
	}
	
	/**
	 * 事件唤醒入口
	 * @param eventId 事件ID
	 */
	public static void onEventRaise(String eventId) {
		
		return ;
	}

}
