package com.torbedor.iReader.behaviorcollect;

/**设备信息记录 */
public class EventRecordDevice extends EventRecordBase {

}
