/*
 * A one-button error dialog whose title, message and button label come from string resources. Its
 * button clears the main app's buffered URL file and then kills this process.
 */
package com.torbedor.iReader.online.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Process;

import com.vellelor.iReaderFree15.R;

public class MainAppErrorSystemBox extends SystemBox
{
	Resources resources;
    public MainAppErrorSystemBox(Context context)
    {
       super(context);
	   resources = context.getResources();       
       addTitle(resources.getString(R.string.online_sysDialog_error_title)); 
       addMessage(resources.getString(R.string.online_createDir_error));
       addButton(resources.getString(R.string.online_sysDialog_quit));
    }

    @Override
    public void OnFirstButtonClickData() 
    { 
   	 // Clearing must happen first, because killProcess ends the process and nothing after it runs.
   	 MainApp.mainapp.clearBufferUrlFile();
   	 Process.killProcess(Process.myPid());
    }

    @Override
    public void OnSecondButtonClickData() 
    { 
    }

}
