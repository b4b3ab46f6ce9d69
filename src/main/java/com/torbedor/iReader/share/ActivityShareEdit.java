/*
 * Lets the user share a text passage. openSharePopupMenu shows a menu of share targets; it either
 * hands the text to system ACTION_SEND apps or starts this activity with the text and the chosen
 * kind as extras. The activity shows the text in an editable field with a live count against a
 * 140-character limit and checks the text before sharing. It then passes the text to a provider
 * from ShareWbProviderBase.createProvider, which either posts it at once or first runs
 * authorization and posts when that completes. isCouldShowSms decides whether the menu offers the
 * message option, by looking for a text/plain send target whose package, class or task affinity
 * contains "mms".
 */
package com.torbedor.iReader.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.extension.view.dialog.DialogContextMenu;
import com.torbedor.iReader.ui.extension.view.listener.Listener_CompoundChange;

import java.util.ArrayList;
import java.util.List;

public class ActivityShareEdit extends ActivityBase {
    /**
     * Both the counter and the share button check against this limit; longer text shows a negative
     * remainder and cannot be sent.
     */
    protected final int MAX_CHARS_NUM = 140;
    protected TextView tvCharsLeft;
    private EditText etShareText;
    /**
     * Set on each share press for the menu_sina or menu_tencent kind, and null until then.
     */
    ShareWbProviderBase myProvider;
    /**
     * Menu ids. They are the item objects given to DialogContextMenu and come back as the selected
     * object; menu_sina and menu_tencent are also the provider ids that
     * ShareWbProviderBase.createProvider accepts.
     */
    public static final int menu_sina = 1;
    public static final int menu_tencent = 2;
    public static final int menu_mms = 3;	
    public static final int menu_other = 10;	
    /**
     * Read from the ShareTextKind extra, defaulting to menu_sina when the extra is absent; it
     * picks the branch in the share button's switch.
     */
    protected int mChooseKind;
    /**
     * Parallel arrays: the kind at each index pairs with the icon at the same index, and both are
     * passed together to DialogContextMenu.show, so their order and count must match.
     */
    public static final Object[] MENU_CONTENT_SHARE_KIND = new Object[] { menu_sina, menu_tencent, menu_mms, menu_other };
    public static final int[] MENU_CONTENT_SHARE_IMG = new int[] { R.drawable.share_logo_sina, R.drawable.share_logo_tenc, R.drawable.share_logo_mms, R.drawable.share_logo_other };
    /**
     * The same lists without menu_mms, used when isCouldShowSms finds no message app.
     */
    public static final Object[] MENU_CONTENT_SHARE_KIND_EXCEPT_MMS = new Object[] { menu_sina, menu_tencent, menu_other };
    public static final int[] MENU_CONTENT_SHARE_IMG_EXCEPT_MMS = new int[] { R.drawable.share_logo_sina, R.drawable.share_logo_tenc, R.drawable.share_logo_other };    

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_edit);
        // ShareTextKey and ShareTextKind are the extras that openSharePopupMenu puts on the intent
        // that starts this activity.
        String shareText = getIntent().getStringExtra(ShareTextKey);
        mChooseKind = getIntent().getIntExtra(ShareTextKind, menu_sina);        
        etShareText = (EditText) findViewById(R.id.etShareText);
        tvCharsLeft = (TextView) findViewById(R.id.tvCharsLeft);
        // The back button closes the screen without sharing.
        findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etShareText.addTextChangedListener(new TextWatcher() {
            @Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
            public void afterTextChanged(Editable s) {
                try {
                    // Over the limit, the counter shows in red how many characters to remove, e.g.
                    // 150 characters gives "- 10". Otherwise it shows the remaining count, e.g.
                    // 100 characters gives "40".
                    if (etShareText.getText().toString().length() > MAX_CHARS_NUM) {
                        tvCharsLeft.setText("- " + (etShareText.length() - MAX_CHARS_NUM));
                        tvCharsLeft.setTextColor(0xffff0000);
                    } else {
                        tvCharsLeft.setText(String.valueOf(MAX_CHARS_NUM - etShareText.length()));
                        tvCharsLeft.setTextColor(Color.parseColor("#FF562407"));
                        int currentPosition = etShareText.getText().toString().length();
                    }
                } catch (Exception e) {
                    LOG.E("spy", e.toString());
                }
            }
        });
        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: too long, then blank, then no network. Each failure shows a
                // toast and leaves the screen open.
                if (etShareText.getText().toString().length() > MAX_CHARS_NUM) {
                    APP.showToast(R.string.share_out);
                } else {
                    String str = etShareText.getText().toString();
                    // Text counts as blank when every character is a space or newline, so "" or "
                    // \n" is rejected; tabs and other whitespace count as content.
                    boolean bEmpty = true;
                    for (int i = 0; i < str.length(); i++) {
                        if (str.charAt(i) != ' ' && str.charAt(i) != '\n') {
                            bEmpty = false;
                            break;
                        }
                    }
                    if (bEmpty) {
                        APP.showToast(R.string.share_input_empty);
                        return;
                    }
                    if (!ShareUtility.isNetworkAvailable(ActivityShareEdit.this)) {
                        APP.showToast(R.string.tip_net_error);
                        return;
                    }

                    // For menu_sina and menu_tencent a new provider is built. If its stored login
                    // is missing or near expiry, providerAuthorize keeps this activity and the
                    // text, so the provider's onComplete can close the activity and post the text
                    // later. Otherwise the text is posted now and the screen closes.
                    switch (mChooseKind) {
                    case menu_sina:
                    case menu_tencent:
                        myProvider = ShareWbProviderBase.createProvider(mChooseKind);
                        if (!myProvider.isUserLogin()) {
                            myProvider.providerAuthorize(ActivityShareEdit.this, etShareText.getText().toString());

                            return;
                        }
                        myProvider.shareText(etShareText.getText().toString());
                        finish();

                        break;
                    case menu_mms:
                        break;
                    }
                }

            }
        });
        // The text is set after the watcher is attached, so afterTextChanged fills the counter for
        // the initial text; the cursor then goes to the end.
        etShareText.setText(shareText);
        etShareText.setSelection(shareText.length()); 
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Intent extra keys: one holds the share text, the other one of the menu_ kind ids.
     */
    public static final String ShareTextKey = "ShareTextKey";
    public static final String ShareTextKind = "ShareTextKind";
    
    /**
     * Asks the package manager of APP.getCurrActivity which activities accept a text/plain
     * ACTION_SEND. It returns true at the first one whose package name, class name or task
     * affinity contains "mms", and false when there is no current activity or no match.
     */
    public static boolean isCouldShowSms() {
      boolean isCouldShowSms = false;
      Activity curActitvity = APP.getCurrActivity();
      if (curActitvity != null) {
          Intent it = new Intent(Intent.ACTION_SEND);  
          it.setType("text/plain");  
          List<ResolveInfo> resInfo = curActitvity.getPackageManager().queryIntentActivities(it, 0);  
          if (!resInfo.isEmpty()) 
              for (ResolveInfo info : resInfo) {  
                  ActivityInfo activityInfo = info.activityInfo;  
                       
                  if (activityInfo.packageName.contains("mms") || activityInfo.name.contains("mms") || activityInfo.taskAffinity != null && activityInfo.taskAffinity.contains("mms")){
                     isCouldShowSms = true;
                     break;
                  }
              }
    }     
    return isCouldShowSms;
    }    
    
    /**
     * Offers share targets for discrption from curActitvity. Below SDK level 8 it goes straight to
     * a system chooser; otherwise it shows a DialogContextMenu of the kinds and acts on the chosen
     * item in the listener.
     */
    public static void openSharePopupMenu(final String discrption, final Activity curActitvity) {
        if (Build.VERSION.SDK_INT < 8) {
            String contentBrief = discrption;
            Intent it = new Intent(Intent.ACTION_SEND);  
            it.setType("text/plain");  
            List<ResolveInfo> resInfo = curActitvity.getPackageManager().queryIntentActivities(it, 0);  
            if (!resInfo.isEmpty()) {  
                List<Intent> targetedShareIntents = new ArrayList<Intent>();  
                // One ACTION_SEND intent is built per matching app, addressed to that app's
                // package and carrying the subject and the text.
                for (ResolveInfo info : resInfo) {  
                    Intent targeted = new Intent(Intent.ACTION_SEND);  
                    targeted.setType("text/plain");  
                    ActivityInfo activityInfo = info.activityInfo;  
                    targeted.putExtra(Intent.EXTRA_SUBJECT,APP.getString(R.string.share_title));  
          
                    // Apps whose package or class name contains "bluetooth" get no entry.
                    if (activityInfo.packageName.contains("bluetooth") || activityInfo.name.contains("bluetooth")) {  
                        continue;  
                    }  
                    targeted.putExtra(Intent.EXTRA_TEXT, contentBrief);  
                    targeted.setPackage(activityInfo.packageName);  
                    targetedShareIntents.add(targeted);  
                }  
                // The first targeted intent becomes the chooser's main intent and the rest go in
                // EXTRA_INITIAL_INTENTS, so each listed app receives its own intent with the
                // extras already set.
                if (targetedShareIntents.isEmpty()) {
                    return;
                }
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), APP.getString(R.string.choose_title));  
                if (chooserIntent == null) {  
                    return;  
                }  
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));  
                // If no activity is found, the error is ignored and the user stays on the current
                // screen.
                try {
                    curActitvity.startActivity(chooserIntent);
                } catch (ActivityNotFoundException ex) {                
                }
            }
        } else {
            final DialogContextMenu dialog = new DialogContextMenu(curActitvity);
            // The message entry is offered only when isCouldShowSms finds a matching app.
            if (isCouldShowSms())
                dialog.show(R.array.share_weibo_id, MENU_CONTENT_SHARE_KIND, MENU_CONTENT_SHARE_IMG, true); 
            else 
                dialog.show(R.array.share_weibo_except_mms_id, MENU_CONTENT_SHARE_KIND_EXCEPT_MMS, MENU_CONTENT_SHARE_IMG_EXCEPT_MMS, true); 
            dialog.setListener_CompoundChange(new Listener_CompoundChange() {
                    @Override
                    public void onCompoundChangeListener(View v, CharSequence text, int index, Object object) {
                        dialog.dismiss();
                        // The selected item's object is the menu id from the kind array, boxed as
                        // an Integer.
                        int menu_id = (Integer) object;
                        // menu_other builds the same per-app chooser as the old-SDK path, but also
                        // skips apps with "mms" or "bluetooth" in their package, class or task
                        // affinity, leaving message apps to the menu_mms entry.
                        if (menu_id == menu_other) {
                            String contentBrief = discrption;
                            Intent it = new Intent(Intent.ACTION_SEND);  
                            it.setType("text/plain");  
                            List<ResolveInfo> resInfo = curActitvity.getPackageManager().queryIntentActivities(it, 0);  
                            if (!resInfo.isEmpty()) {  
                                List<Intent> targetedShareIntents = new ArrayList<Intent>();  
                                for (ResolveInfo info : resInfo) {  
                                    Intent targeted = new Intent(Intent.ACTION_SEND);  
                                    targeted.setType("text/plain");  
                                    ActivityInfo activityInfo = info.activityInfo;  
                                    targeted.putExtra(Intent.EXTRA_SUBJECT,APP.getString(R.string.share_title));  
                          
                                    if (activityInfo.packageName.contains("bluetooth") || activityInfo.name.contains("bluetooth")|| activityInfo.taskAffinity != null && activityInfo.taskAffinity.contains("bluetooth") 
                                            ||activityInfo.packageName.contains("mms") || activityInfo.name.contains("mms")|| activityInfo.taskAffinity != null && activityInfo.taskAffinity.contains("mms")) {  
                                        continue;  
                                    }  
                                    targeted.putExtra(Intent.EXTRA_TEXT, contentBrief);  
                                    targeted.setPackage(activityInfo.packageName);  
                                    targetedShareIntents.add(targeted);  
                                }  
                                if (targetedShareIntents.isEmpty()) {
                                    return;
                                }
                                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), APP.getString(R.string.choose_title));  
                                if (chooserIntent == null) {  
                                    return;  
                                }  
                                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));  
                                try {
                                    curActitvity.startActivity(chooserIntent);
                                } catch (ActivityNotFoundException ex) {                                
                                }
                            }
                        } else if (menu_id != menu_mms) {
                            // menu_sina and menu_tencent open this activity for editing, passing
                            // the text and the id as the kind extra.
                            Intent intent = new Intent(curActitvity, ActivityShareEdit.class);
                            intent.putExtra(ActivityShareEdit.ShareTextKey, discrption);
                            intent.putExtra(ActivityShareEdit.ShareTextKind, menu_id);
                            curActitvity.startActivity(intent);
                        } else {
                            // menu_mms sends the text to the first app with "mms" in its package,
                            // class or task affinity, through a chooser that holds only that
                            // intent, and returns right after.
                            Intent it = new Intent(Intent.ACTION_SEND);  
                            it.setType("text/plain");  
                            List<ResolveInfo> resInfo = curActitvity.getPackageManager().queryIntentActivities(it, 0);  
                            if (!resInfo.isEmpty()) {
                                List<Intent> targetedShareIntents = new ArrayList<Intent>();  
                                for (ResolveInfo info : resInfo) {
                                    ActivityInfo activityInfo = info.activityInfo;
                                    if (activityInfo.packageName.contains("mms") || activityInfo.name.contains("mms")|| activityInfo.taskAffinity != null && activityInfo.taskAffinity.contains("mms")) {
                                        Intent targeted = new Intent(Intent.ACTION_SEND);  
                                        targeted.setType("text/plain");  
                                        targeted.putExtra(Intent.EXTRA_TEXT, discrption);  
                                        targeted.setPackage(activityInfo.packageName);  
                                        targetedShareIntents.add(targeted);  
                                        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), APP.getString(R.string.choose_title));  
                                        if (chooserIntent == null) {  
                                            return;  
                                        }  
                                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));  
                                        try {
                                            curActitvity.startActivity(chooserIntent);
                                        } catch (ActivityNotFoundException ex) {                                
                                        }
                                        return;                                     
                                    }
                                }
                            }
                        }
                    }                    
                });              
        }
    } 
}
