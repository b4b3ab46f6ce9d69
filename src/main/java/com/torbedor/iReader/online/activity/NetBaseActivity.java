/*
 * Base activity for the online screens: onCreate inflates a bottom bar of five buttons with no
 * parent view, and subclasses attach it and call the set...OnClickListener methods they need.
 * Those methods only work after onCreate, since the button fields are null until then. Home
 * reloads global settings and reopens ShowJson; kind and sort close this screen; collection and
 * search open their activities with the search URL.
 */
package com.torbedor.iReader.online.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.online.view.Global_Information_View_Parser;

public class NetBaseActivity extends Activity{

	protected LayoutInflater mInflater;
	/** 底部按钮布局 */
	protected LinearLayout bottomLayout;
	protected Button home_btn;
	protected Button kind_btn;
	protected Button sort_btn;
	protected Button collection_btn;
	protected Button search_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = getLayoutInflater();
		bottomLayout = (LinearLayout)mInflater.inflate(R.layout.net_bottom_layout, null);
		home_btn = (Button)bottomLayout.findViewById(R.id.bottom_home);
		kind_btn = (Button)bottomLayout.findViewById(R.id.bottom_kind);
		sort_btn = (Button)bottomLayout.findViewById(R.id.bottom_sort);
		collection_btn = (Button)bottomLayout.findViewById(R.id.bottom_collection);
		search_btn = (Button)bottomLayout.findViewById(R.id.bottom_search);
	}
	
	
	/**设置回到首页按钮的点击事件
	 */
	protected void setHomeOnClickListener(){
		home_btn.setOnClickListener(new Button.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				MainApp.mainapp.refreshToolBar = true;
				// The global information must be reloaded from the local file first, because
				// getCurrentUrl and initURLEih read gloabInformations.
				MainApp.mainapp.loadGloabInformation(
						MainApp.mainapp.gloabInformation_dir + "/" + "globalinformation.local.xml",
						MainApp.mainapp.gloabInformations);

				String url = MainApp.mainapp.getCurrentUrl(
						MainApp.mainapp.gloabInformations,
						Global_Information_View_Parser.HOME_URL);

				MainApp.mainapp.initURLEih(MainApp.mainapp.getCurrentRootUrl(),
						MainApp.mainapp.gloabInformations);

				Intent intent = new Intent(NetBaseActivity.this,
						ShowJson.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				// The isrefresh extra is passed as the string "true", not a boolean.
				bundle.putString("isrefresh", "true");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * <p>Title:setKindOnClickListener</p>
	 * <p>Description:设置回到分类按钮的点击事件</p> 
	 */
	protected void setKindOnClickListener(){
		kind_btn.setOnClickListener(new Button.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				// Finishing returns to whichever activity lies below this one on the back stack.
				NetBaseActivity.this.finish();
			}
		});
	}
	
	/**
	 * <p>Title:setSortOnClickListener</p>
	 * <p>Description:设置按排名排序按钮的点击事件</p>
	 */
	protected void setSortOnClickListener(){
		sort_btn.setOnClickListener(new Button.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				NetBaseActivity.this.finish();
			}
		});
	}
	
	/**
	 * <p>Title:setCollectionOnClickListener</p>
	 * <p>Description:设置书摘收藏按钮的点击事件</p> 
	 */
	protected void setCollectionOnClickListener(){
		collection_btn.setOnClickListener(new Button.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				String url = MainApp.mainapp.getSearchUrl();
				// The sort list activity reference is cleared before the collection screen starts.
				LocalBookCollectActivity.setSortListActivity(null);
				Intent intent = new Intent(NetBaseActivity.this,LocalBookCollectActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * <p>Title:setSearchOnClickListener</p>
	 * <p>Description:设置搜索书名按钮的点击事件</p> 
	 */
	protected void setSearchOnClickListener(){
		search_btn.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				String url = MainApp.mainapp.getSearchUrl();

				Intent intent = new Intent(NetBaseActivity.this,SearchActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
}
