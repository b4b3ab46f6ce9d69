/*
 * Builds a vertical, full-screen container from three parts, a header bar, a weighted center area
 * and a bottom strip of image tabs, and switches online pages when a tab is tapped. Callers get
 * each part from its getter and add it themselves. The bottom strip keeps the ImageView array and
 * pos, which together mark the highlighted tab and the open page. Tapping a tab that is not
 * current highlights it, clears Explainer's buffered URLs, resets its back flag and loads the
 * matching MainApp.URL entry.
 */
package com.torbedor.iReader.online.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.online.view.Opnp_View_Layout_Input;

public class BaseLayout extends LinearLayout{

	public  static final int[] ICONID_BOTTOMGRID_PRESS = {
		R.drawable.tabbar_home,
		R.drawable.tabbar_cate,
		R.drawable.tabbar_top,
		R.drawable.tabbar_fov,
    R.drawable.tabbar_search
	};	//菜单图标数组
	
	/**
	 * Holds the _f icon variants, which getBottomLayout() passes as the pressed set; index i here
	 * pairs with index i of ICONID_BOTTOMGRID_PRESS and with click position i.
	 */
	public  static final int[] ICONID_BOTTOMGRID_ENPRESS = {
		R.drawable.tabbar_home_f,
		R.drawable.tabbar_cate_f,
		R.drawable.tabbar_top_f,
		R.drawable.tabbar_fov_f,
    R.drawable.tabbar_search_f
	};	//菜单图标数组
	
	
	MyLinearLayout lCenter;
	private LinearLayout lBottom;
	private LinearLayout lTop;
	private TextView tv;
	private ImageGrid gv;
	/**
	 * Index of the current tab, 0 to 4, or -1 after clearPressState(). A tap on the tab equal to
	 * pos only saves the index again.
	 */
	public int pos;
	ImageView[] img;
	/**
	 * Cast to Activity whenever a tab opens a page, so this view must be built with an Activity
	 * context.
	 */
	Context context;
	public BaseLayout(Context context) {
		super(context);
		this.context=context;
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		setOrientation(LinearLayout.VERTICAL);	
		pos=0;//记录页面
	}

	public LinearLayout getTopLayout(){
		  return getTopLayout(R.drawable.nav); 
	}
	/**
	 * Each call makes a new center area and replaces lCenter. Its weight of 1, against the weight
	 * of 0 on the top and bottom bars, gives it all the height left between them.
	 */
	public MyLinearLayout getCenterLayout(){
		lCenter = new MyLinearLayout( getContext());
		lCenter.setLayoutParams( new LinearLayout.LayoutParams (LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,(float) 1.0));
		lCenter.setOrientation( LinearLayout.VERTICAL);
		lCenter.setBackgroundColor(Color.WHITE);
		return lCenter; 
	}

	/**
	 * Returns the TextView from the latest getTopLayout call, or null before any header is built.
	 */
	public TextView getTitle() {
		return tv;
	}
	
	public LinearLayout getTopLayout(String s){
		lTop = new LinearLayout( getContext());
		lTop.setLayoutParams( new LinearLayout.LayoutParams (LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT, (float) 0.0));
		lTop.setOrientation( LinearLayout.VERTICAL);
		lTop.setBackgroundResource(R.drawable.nav);
		lTop.setGravity(Gravity.CENTER);
		tv = new TextView(getContext());
		tv.setTextColor(0xffffffff);
		tv.setPadding(10, 0, 0, 0);
		tv.setText(s);
		// This replaces the CENTER gravity set above, so the title sits at the left after its 10
		// px padding and is centered only vertically.
		lTop.setGravity(Gravity.CENTER_VERTICAL);
		lTop.addView(tv);
		return lTop; 
	}
	
	  //页面顶部布局
	public LinearLayout getTopLayout(int ImageID){
		lTop = new LinearLayout( getContext());
		lTop.setLayoutParams( new LinearLayout.LayoutParams (LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT, (float) 0.0));
		lTop.setOrientation( LinearLayout.VERTICAL);
		lTop.setGravity(Gravity.CENTER);
		lTop.setBackgroundResource(ImageID);
		tv = new TextView(getContext());
		tv.setTextColor(0xffffffff);
		tv.setPadding(10, 0, 0, 0);
		tv.setText("");
		lTop.setGravity(Gravity.CENTER_VERTICAL);
		lTop.addView(tv);
		return lTop; 
	}
	
	
	  //页面底部部布局
	public LinearLayout getBottomLayout(){
		return getBottomLayout(R.drawable.tabbar,ICONID_BOTTOMGRID_ENPRESS,ICONID_BOTTOMGRID_PRESS);
	}
	/**
	 * Makes one grid column per pressID entry and fills img in the same order, so unPressID must
	 * be at least as long as pressID. Only index 0 starts highlighted, which matches the starting
	 * pos of 0. Each call replaces gv and img, and the state methods below use them.
	 */
	public LinearLayout getBottomLayout(int imageID,int[]pressID,int[]unPressID){
		
		lBottom = new LinearLayout( getContext());
		lBottom.setLayoutParams( new LinearLayout.LayoutParams (LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT, (float) 0.0));
		lBottom.setOrientation( LinearLayout.VERTICAL);
		lBottom.setBackgroundResource(imageID);
		gv = new ImageGrid(getContext());
		gv.setNumColumns(pressID.length);		
		img = new ImageView[pressID.length];
		for(int i =0;i<pressID.length;i++){
			img[i] = gv.addItem(pressID[i],unPressID[i]);
			if(i==0)
				gv.setEnPressState(img[0],i);
			else
				gv.setPressState(img[i], i);
		}
		    
		  
		// Tabs 0 to 3 load MainApp.URL at their own index. Tabs 1 and 2 pass 1 as the second
		// pageConnect argument and the others pass 0, and tab 1 also calls initRootData(1). Tab 4
		// goes through keybroad_search(). For example, tapping tab 2 while pos is 0 sets pos to 2,
		// highlights only img[2] and loads MainApp.URL[2].
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				switch (position){
				case 0:if(pos!=0){
					
						pos=0;
					    changeEnPressState(img, position);
					    Explainer.clearBufferUrl();
					    Explainer.isPressBack=false;
					     new Explainer((Activity) context, context).pageConnect(Explainer.editUrl(MainApp.URL[0]), 0);
					}
					break;
				case 1:if(pos!=1){
					
					pos=1;
					 changeEnPressState(img, position);
					 Explainer.clearBufferUrl();
					 MainApp.mainapp.initRootData(1);
					 Explainer.isPressBack=false;
					   new Explainer((Activity) context, context).pageConnect(Explainer.editUrl(MainApp.URL[1]), 1);
				}
					break;
				case 2:if(pos!=2){
					pos=2;
					changeEnPressState(img, position);
					Explainer.clearBufferUrl();
					Explainer.isPressBack=false;
					  new Explainer((Activity) context, context).pageConnect(Explainer.editUrl(MainApp.URL[2]), 1);
				}
					break;
				case 3:if(pos!=3){
					pos=3;
					 changeEnPressState(img, position);
					 Explainer.clearBufferUrl();
					 Explainer.isPressBack=false;
					 new Explainer((Activity) context, context).pageConnect(Explainer.editUrl(MainApp.URL[3]), 0);
				}
						break;
				case 4:if(pos!=4){
						keybroad_search();
					}
						break;
			
				}
				// This runs on every tap, so the saved index follows pos even when nothing
				// changed.
				MainApp.saveBaseLayoutIndex = pos;
		}});
		
		lBottom.addView(gv);
		return lBottom; 
	}
	/**
	 * Opens the search page as tab 4 and first empties Opnp_View_Layout_Input.lastInput. It can
	 * also be called directly, and when tab 4 is already open it only saves the index.
	 */
	public void keybroad_search() {
		if (pos!=4) {
			pos=4;
			changeEnPressState(img, 4);
			Explainer.clearBufferUrl();
			Explainer.isPressBack=false;
			Opnp_View_Layout_Input.lastInput="";
		     new Explainer((Activity) getContext(), getContext()).pageConnect(Explainer.editUrl(MainApp.URL[4]), 0);
		}
		MainApp.saveBaseLayoutIndex = pos;
	}
	
	/**
	 * Sets pos and highlights the given tab, but unlike changeEnPressState it leaves the other
	 * icons as they are.
	 */
	public void setEnPressState(int index){
		pos=index;
		gv.setEnPressState(img[index],index);
	}
	
	/**
	 * Leaves no tab current, so the next tap on any tab passes the pos check. The loop runs to
	 * ICONID_BOTTOMGRID_PRESS.length, so img must hold at least that many views.
	 */
	public void clearPressState(){
		pos=-1;
		for(int i=0;i<ICONID_BOTTOMGRID_PRESS.length;i++)
		gv.setPressState(img[i],i);
	}
	
	/**
	 * Highlights img[k] and sets every other icon to its unpressed state; if k is outside the
	 * array, all icons end up unpressed.
	 */
	public void changeEnPressState(ImageView[] img,int k){
		for (int i=0; i<img.length; i++){
			if (i==k) {
				gv.setEnPressState(img[i],i);
			}else {
				gv.setPressState(img[i], i);
			}
		}
	}

	
}
