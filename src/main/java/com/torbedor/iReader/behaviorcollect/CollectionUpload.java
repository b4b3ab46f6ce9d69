/*
 * Declares an upload-management class holding no state and only a constructor.
 */
package com.torbedor.iReader.behaviorcollect;

/** 数据采集的上传管理 */
public class CollectionUpload {
	
	public CollectionUpload()
	{
		
	}
	
}
