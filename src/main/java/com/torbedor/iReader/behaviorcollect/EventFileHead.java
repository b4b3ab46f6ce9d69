/*
 * Concrete EventBase subtype for the file header, adding no members.
 */
package com.torbedor.iReader.behaviorcollect;

/**文件头的定义*/
public class EventFileHead extends EventBase {
	
	public EventFileHead()
	{
		
	}

}
