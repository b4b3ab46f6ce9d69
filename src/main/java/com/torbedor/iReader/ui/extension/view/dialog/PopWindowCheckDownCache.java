package com.torbedor.iReader.ui.extension.view.dialog;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

/**
 * Shows a 250 dp-wide progress popup for a cache download, with a title prefixed by "提示:" and a
 * "current/max" counter. setContent sets the maximum, progress and title together. setProgress and
 * tipCache later update only the counter or the title.
 */
public class PopWindowCheckDownCache extends PopWindowBase 
{
	
	private ProgressBar mProgressBar;
	private TextView mTitleTextView;
	private TextView mProgressTextView;
	
	/**
	 * Computes the same width the constructor passes, so both must change together.
	 */
	public int getWindowWidth()
	{
		return Util.dipToPixel(APP.getAppContext(), 250);
	}
	
	public PopWindowCheckDownCache(View contentView) 
	{
		super(contentView, Util.dipToPixel(APP.getAppContext(), 250), LayoutParams.WRAP_CONTENT);
		
		onCreate(contentView);
	}
	
	@Override
	public void onClick(View v) {}
	
	@Override
	public void onCreate(View contentView) 
	{
		// -1 selects the platform default animation in place of the base's push animation.
		setAnimationStyle(-1);
		// A non-null background lets PopupWindow handle outside touches for closing. The empty
		// bitmap draws nothing, so the popping_bg resource on the content view supplies the
		// visuals.
		setBackgroundDrawable( new BitmapDrawable() );
		
		contentView.setBackgroundResource(R.drawable.popping_bg);
		
		mProgressBar = (ProgressBar)contentView.findViewById(R.id.cache_down_progress);
		
		mTitleTextView = (TextView)contentView.findViewById(R.id.cache_name_id);
		mProgressTextView = (TextView)contentView.findViewById(R.id.cache_progress_id);
	}
	
	public void setContent( String title, int currProgress, int total )
	{
		// The maximum is set before the progress so the progress is not clamped against an old
		// maximum. For example, with an old max of 100, progress 250 for a total of 300 would
		// otherwise stick at 100.
		mProgressBar.setMax( total );
		mProgressBar.setProgress( currProgress );
		
		mTitleTextView.setText("提示:" + title );
		mProgressTextView.setText( currProgress + "/" + mProgressBar.getMax() );
	}
	
	public void setProgress( int progress )
	{
		mProgressBar.setProgress(progress);
		// The maximum is left unchanged. A progress above it fills the bar while the text shows
		// the raw value, for example "12/10".
		mProgressTextView.setText( progress + "/" + mProgressBar.getMax() );
		mProgressBar.invalidate();
		mProgressTextView.invalidate();
	}
	
	public void tipCache( String content )
	{
		//显示提示
		mTitleTextView.setText("提示:" + content );
		mTitleTextView.invalidate();
	}
	
	@Override
	public void setTheme() 
	{
		
	}

	@Override
	public void dismissWindow(View v, MotionEvent event) {		
	}
}
