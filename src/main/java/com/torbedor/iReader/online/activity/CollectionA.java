/*
 * Shows the user's stored collection records in a list and lets them open, delete or leave the
 * collection. onCreate inflates the layout, loads all records into arrList_collectionDS and binds
 * them to the adapter, so it must run before doDownLoad or cancelCollection. Every delete removes
 * the stored record by its key. The shelf button replaces the whole activity content with the
 * bookshelf view and updates MainApp's view-tracking fields.
 */
package com.torbedor.iReader.online.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.online.adapter.CollectionAdapter;
import com.torbedor.iReader.online.datastruts.CollectionDS;
import com.torbedor.iReader.online.tools.CommonUtil;

import java.util.ArrayList;

/**
 * 收藏夹页面
 * 
 */
public class CollectionA {

	/**声明当前页面的Activity对象,方便后面调用主类中的方法*/
	protected Activity activity;
	
	/** 页面的主布局相对布局对象*/
	private RelativeLayout mRelativeLayout;
	
	/**收藏夹中"我的书架"按钮控件*/
	private Button mShelf_btn; //采用内部类实现listener监听
	
	/**页面承载列表的控件对象*/
	ListView mListView;
	
	/**收藏夹书籍的相关属性值对象{@link CollectionDS}  就是收藏夹中一条记录的属性存放类，比如url，author，coverurl等*/
	private CollectionDS collectionDS;
	
	/**ArrayList对象,用来放多本书的相关属性值对象{@link CollectionDS}*/
	ArrayList arrList_collectionDS;
	
	/**listView控件绑定到的对象(adapter)*/
	private CollectionAdapter collectionsAdapter; //用来填充listView的Adapter
	
	private static BaseLayout base;
	

	
	
	/**自定义类的构造函数*/
	public   CollectionA() { 
	}
	
	
    
    /** 选择我的书架时的OnClickListener事件,每一次点击都会执行onclick方法
     * 
     * 当在某本书上添加收藏之后,点击书架按钮时会跳转回本地的'我的书架'页面,并将刚刚添加的书籍显示
     * */
    View.OnClickListener myShelfOnClickListener = new View.OnClickListener() {
		
    	@Override
    	public void onClick(View v) {
    		// The flag is set before the shelf view is built. The activity must be a MainApp,
    		// since it is cast to one when the shelf view is created.
    		MainApp.isFromCollect=true;
    		
    		new  BookShelfActivity();
			BookShelfActivity.curBookShelfTab = BookShelfActivity.VIEW_INDEX;
			BookShelfActivity.inShowKeyboard = false;
    		activity.setContentView(new BookShelfActivity().onCreate((MainApp) activity));
    		MainApp.mainapp.setCurView(MainApp.VIEW_SHELF,0);
    		MainApp.curTabbar = MainApp.VIEW_SHELF;
    		MainApp.menu = 5;
    		MainApp.saveCurView = MainApp.VIEW_SHELF;
    	}
    	
    };

	View.OnLongClickListener listViewLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Returning false leaves the long click unconsumed.
			return false;
		}
    };
	
	
    
    
    /**
     * Reads the record at itemIndex from the list loaded by onCreate, so the index must be in
     * range. Its key and download URL are stored on MainApp before that URL is opened through
     * Explainer.
     */
    public void doDownLoad(int itemIndex){
    	collectionDS = (CollectionDS)arrList_collectionDS.get(itemIndex);
    	collectionDS.getDownLoadURL();
    	MainApp.mainapp.collection_key=collectionDS.getCollect_key();
    	MainApp.mainapp.collection_url=collectionDS.getDownLoadURL();
    	MainApp.isFromCollect=true;
        new Explainer(activity, activity).pageConnect(Explainer.editUrl(MainApp.mainapp.collection_url), 0);
    }
	
	
	protected View onCreate(MainApp activity) {
		this.activity = activity;
		mRelativeLayout = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.collection_layout, null);
	
		//初始化页面
		mShelf_btn = (Button) mRelativeLayout.findViewById(R.id.collection_shelf_btn);
		mShelf_btn.setOnClickListener(myShelfOnClickListener);
		
		mListView = (ListView) mRelativeLayout.findViewById(R.id.collection_listView);
		// A cache color hint of 0 keeps the list background transparent while it scrolls, so the
		// layout's own background shows through.
		mListView.setCacheColorHint(0);
		
		
		// Every stored record is loaded here. Later deletes pass the adapter a freshly loaded list
		// through setReadings.
		arrList_collectionDS = CommonUtil.loadAllCollectionDS(activity);
		
		collectionsAdapter = new CollectionAdapter(activity,arrList_collectionDS);

		mListView.setAdapter(collectionsAdapter);
	
        
		//长按记录时弹出对话框,确定则删除该收藏记录
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int itemIndex,
					long id) {
				// itemIndex is captured as final, so the confirm handler acts on the row that was
				// long-pressed, looked up in the list that is current when OK is pressed.
				new AlertDialog.Builder(activity)
				.setTitle(R.string.net_dialog_title)
				.setMessage(R.string.collection_delete_item)
				.setPositiveButton(R.string.ok_button ,new DialogInterface.OnClickListener() {		
									
							/* 查找收藏记录中对应用户长按的记录 并删除 再次更新列表显示*/
							@Override
							public void onClick(DialogInterface dialog, int which) {
								CollectionDS collectionObject = (CollectionDS) arrList_collectionDS.get(itemIndex);
								CommonUtil.deleteCollectioinDS(activity, collectionObject.getCollect_key());
								//判断一下如果不是最后一条，删除记录后，需要重新刷新显示
								if (itemIndex!=arrList_collectionDS.size()-1) {
									new STool(activity, activity, true).showInfo(activity.getResources().getString(R.string.readingrecode_deletesuccess));
									arrList_collectionDS = CommonUtil.loadAllCollectionDS(activity);
									collectionsAdapter.setReadings(arrList_collectionDS);
									collectionsAdapter.notifyDataSetChanged(); //重新设置更新数据
								}else {
									// When the deleted record was the only one, the list is
									// emptied in place, with no reload and no toast.
									if (arrList_collectionDS.size()==1) {
										arrList_collectionDS.clear();
										collectionsAdapter.setReadings(arrList_collectionDS);
										collectionsAdapter.notifyDataSetChanged();
									}else {
										new STool(activity, activity, true).showInfo(activity.getResources().getString(R.string.readingrecode_deletesuccess));
										CommonUtil.deleteCollectioinDS(activity, collectionObject.getCollect_key());
										arrList_collectionDS = CommonUtil.loadAllCollectionDS(activity);
										collectionsAdapter.setReadings(arrList_collectionDS);
										collectionsAdapter.notifyDataSetChanged();
									}
								}
						}
				}).setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).show();
				// Returning true consumes the long press, so it does not also count as an item
				// click.
				return true;
			}
		});
		
		return mRelativeLayout;
		
	}

	/** 取消第 itemIndex 条收藏并刷新列表 */
	public void cancelCollection(int itemIndex) {
		// Deletes by the record's key, then reloads the whole list from storage so the adapter
		// shows the stored state. itemIndex must be valid for the current list.
		CollectionDS ds = (CollectionDS) arrList_collectionDS.get(itemIndex);
		CommonUtil.deleteCollectioinDS(activity, ds.getCollect_key());
		arrList_collectionDS = CommonUtil.loadAllCollectionDS(activity);
		collectionsAdapter.setReadings(arrList_collectionDS);
		collectionsAdapter.notifyDataSetChanged();
	}
}
