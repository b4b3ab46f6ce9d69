/*
 * Concrete operation record extending EventRecordBase, with an empty constructor.
 */
package com.torbedor.iReader.behaviorcollect;

/** 行为事件记录 */
public class EventRecordOperation extends EventRecordBase {

	public EventRecordOperation()
	{
		
	}
}
