/*
 * Feeds the favorites list. Each row shows the cover, title and author of the CollectionDS at its
 * position, read from the list given to the constructor or to setReadings. getView casts every
 * element to CollectionDS, so the list must hold only those. Tapping a row's download icon asks
 * activity.appEngine to cancel the collection at that row's index.
 */
package com.torbedor.iReader.online.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.online.activity.MainApp;
import com.torbedor.iReader.online.datastruts.CollectionDS;

import java.util.ArrayList;

/**
 * 
 *@Description 收藏夹列表适配器
 */
public class CollectionAdapter extends BaseAdapter 
{
	//主activity
	MainApp activity;
	//布局加载器
	private LayoutInflater mInflater;
	//收藏数据结构
	private CollectionDS mDownloadDS;
        //列表
	private ArrayList downLoadArr;
	
	/**
	 * @param activity 主activity
	 * @param downLoadArr 列表
	 * */
	public CollectionAdapter(MainApp activity,ArrayList downLoadArr){
		this.activity=activity;
		this.downLoadArr=downLoadArr;
		
	}
	@Override
	public int getCount() 
	{
		return downLoadArr.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, not the CollectionDS at that position.
		return position;
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	/**
	 * 刷新视图
	 * @param position 选中索引
	 * @param convertView 原视图
	 * @return 视图
	 * */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		mInflater = LayoutInflater.from(activity);
		mDownloadDS=(CollectionDS)downLoadArr.get(position);
		View view = null;
		// Reuses a recycled row when the list supplies one, so only new rows inflate
		// download_item.
		if (convertView != null) {
			view = convertView;
		} else {
			view = mInflater.inflate(R.layout.download_item, null);
		}

		ViewHolder holder = new ViewHolder();
		holder.cover = (ImageView) view.findViewById(R.id.download_item_cover);
		Bitmap bitmap = mDownloadDS.getBitmap(activity);	
		// A null bitmap falls back to the transparent drawable, so a reused row does not keep the
		// previous entry's cover.
		if (bitmap != null)
		{
			holder.cover.setImageBitmap(bitmap);
		} else {
			holder.cover.setImageResource(R.drawable.transparent);
		}

		holder.title = (TextView) view.findViewById(R.id.down_item_title);
		holder.title.setText(mDownloadDS.getmTitle());
		
		holder.author = (TextView) view.findViewById(R.id.down_item_author);
		holder.author.setText(mDownloadDS.getmAuthor());
		
		holder.downLoad = (ImageView) view.findViewById(R.id.download_item_download);		
		holder.downLoad.setOnClickListener(new View.OnClickListener() 
	    {
	    	// Uses the final position parameter captured when the row was bound, not mDownloadDS,
	    	// which the next getView call overwrites.
	    	public void onClick(View v) 
	    	{
	    		//取消收藏
	    		activity.appEngine.cancelCollection(position);
	    	
	    	}
	    }); 

		view.setTag(holder);
		return view;
	}

	/**
	 * 
	 *@Description  收藏列表缓存项
	 */
	class ViewHolder
	{
		ImageView cover;
		TextView title;
		TextView author;
		ImageView downLoad;
	}

	public void setReadings(ArrayList downLoadArr) {
		// Only swaps the backing list; the rows change once notifyDataSetChanged runs.
		this.downLoadArr = downLoadArr;
	}
}
