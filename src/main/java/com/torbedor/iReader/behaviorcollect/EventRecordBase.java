/*
 * Abstract EventBase subtype shared by record events, adding no members.
 */
package com.torbedor.iReader.behaviorcollect;

/**
 * 记录事件的基类
 */
public abstract class EventRecordBase extends EventBase{
	
	
	public EventRecordBase()
	{
		
	}
	

}
