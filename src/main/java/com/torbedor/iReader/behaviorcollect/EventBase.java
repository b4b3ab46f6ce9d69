/*
 * Abstract root of the event types, holding no state or behaviour.
 */
package com.torbedor.iReader.behaviorcollect;

/**
 * 事件和操作的基类 
 */
public abstract class EventBase {

	public EventBase()
	{
		
	}
}
