/*
 * Base for SMS fee actions that a subclass builds from JSON in initFormJson and runs in exec;
 * mFeePurpose marks an order or a recharge.
 */
package com.torbedor.iReader.online;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SMS;

import org.json.JSONObject;

public abstract class FeeSMSBase 
{
	public static final int		FEE_PURPOSE_ORDER		= 1;		//订购
	public static final int		FEE_PURPOSE_RECHARGE	= 2;		//充值
	
	public int					mFeePurpose;
	
	public abstract void exec();
	public abstract boolean initFormJson(JSONObject json);

	//--------------------------------------------------------------------------------------
	
	public void showSMSProgressDialog(String errMsg)
	{
		APP.showProgressDialog(errMsg, new APP.OnDialogEventListener()
		{
			public void onCancel(Object msg) 
			{
				// Cancelling the dialog reports the SMS as cancelled, removes pending message 606
				// and posts 603.
				SMS.smsCancelResult();
				APP.removeMessage(606);
				APP.sendEmptyMessage(603);					
			}
		}, null);
	}
}
