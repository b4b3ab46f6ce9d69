/*
 * Builds a summary card from a parsed Opnp_Layout_Abstruct. render inflates the abstruct layout
 * and registers the cover image with Opnp_View_Parser's shared image structure. It then walks the
 * item groups, filling the text column with styled labels for type 1403 and the button column with
 * buttons for type 1404. Three Constants actions are handled specially on click; every other click
 * goes to sParser.onClick with the button's action, type and index. Each constructor call stores
 * its instance in the static mViewAbstruct, so that field holds the most recently constructed
 * card.
 */
package com.torbedor.iReader.online.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.online.activity.Explainer;
import com.torbedor.iReader.online.parser.Opnp_Layout_Abstruct;
import com.torbedor.iReader.online.parser.Opnp_Layout_Button;
import com.torbedor.iReader.online.parser.Opnp_Layout_Image;
import com.torbedor.iReader.online.parser.Opnp_Layout_Layout;
import com.torbedor.iReader.online.parser.Opnp_Layout_Text;
import com.torbedor.iReader.online.tools.Tool;

/**
 *	摘要标签
 */
public class Opnp_View_Layout_Abstruct extends LinearLayout {
	
	public static Opnp_View_Layout_Abstruct mViewAbstruct;
	public Activity activity;
	public Context context;
	public ImageView abstructImage;
	public LinearLayout lAbstructImage;
	public Opnp_Layout_Abstruct abstruct;
	public Opnp_Layout_Image img;
	LinearLayout lAbstruct, lText, lButton;
	int _j;
	
	public Opnp_View_Layout_Abstruct( Activity activity, Context context, Opnp_Layout_Abstruct _abstruct){
		super(context);
		this.activity = activity;
		this.context = context;
		this.abstruct = _abstruct;
		mViewAbstruct = this;
		
		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		this.setOrientation(HORIZONTAL);
	}

	/**
	 * position is passed through to the image registration along with the cover source. Each call
	 * inflates and appends another copy of the card layout to this view.
	 */
	public LinearLayout render(final int position){
		
		this.setPadding( abstruct.getPaddingLeft(), abstruct.getPaddingTop(), 
				abstruct.getPaddingRight(), abstruct.getPaddingBottom() );
		this.setBackgroundColor( Color.WHITE);
		
		// The context is cast to Activity for its inflater, so the context given to the
		// constructor must be an Activity.
		lAbstruct = (LinearLayout) ((Activity) context).getLayoutInflater().
				inflate(R.layout.abstruct, null);
		abstructImage = (ImageView) lAbstruct.findViewById(R.id.abstructImage);
		lText         = (LinearLayout) lAbstruct.findViewById(R.id.lText);
		lButton       = (LinearLayout) lAbstruct.findViewById(R.id.lButton);
		lAbstructImage= (LinearLayout) lAbstruct.findViewById(R.id.lAbstructImage);

		img = abstruct.getImage();
		// The source is registered even when it is null; the number stored in str_collectCover is
		// derived only when a source exists.
		Opnp_View_Parser.imgStruct.addImage(img.getImageSrc(),position,5,0);
		if(img.getImageSrc()!=null)
		    Opnp_View_Parser.str_collectCover=Tool.urlToNum(Explainer.editUrl(img.getImageSrc()));

		Opnp_Layout_Layout[] _item = abstruct.getItem();
		// A null item array skips the loop, and the empty inflated layout is still added.
		for(int i=0;  _item!=null && i<_item.length; i++){
			// 1403: text items
			if( _item[i].getLayoutType() == 1403 )
			{
				Opnp_Layout_Text[] text = new Opnp_Layout_Text[ _item[i].getNum()];
				for(int j=0; j< text.length ; j++)
				{
					Opnp_Layout_Text _text = (Opnp_Layout_Text) _item[i].getItem(j);
					text[j] = _text;
					TextView mText = new TextView(context);

					String str = text[j].getTextStr().trim();
					int textColor = text[j].getTextColor();
					int textSize  = text[j].getTextSize();
					int bold      = 0;
					// Style 1101 selects bold; any other style renders at normal weight, and both
					// use the monospace face.
					if( text[j].getStyle() == 1101 ){
						bold = Typeface.BOLD;
					}
					mText.setText(str);
					mText.setTextColor(Opnp_View_Parser.getColor(textColor));
					mText.setTextSize( textSize );
					mText.setTypeface(Typeface.MONOSPACE, bold);
					mText.setPadding(text[j].getPaddingLeft(),
							text[j].getPaddingTop(),
							text[j].getPaddingRight(),
							text[j].getPaddingBottom());
					lText.addView(mText);
				}
			}
			// 1404: button items
			else if( _item[i].getLayoutType() == 1404 )
			{
				Opnp_Layout_Button[] button = new Opnp_Layout_Button[ _item[i].getNum() ];
				for(int j=0; j< button.length; j++)
				{
					// The index is copied into a final local so the click listener can find the
					// parsed button it belongs to.
					final int finalj= j; 
					Opnp_Layout_Button _button = (Opnp_Layout_Button) _item[i].getItem(j);
					button[j] = _button;
					final Button fbutton;
					fbutton = new Button(context);

					// Type 1001 gets the download background and padding but no text. Every other
					// type gets padding plus one of two looks: the favourite background without
					// text when an author is set, or else the common background with the trimmed
					// label, which is empty when the label is null.
					switch(button[j].getButtonType()){
						case 1001: {
							fbutton.setBackgroundResource(R.drawable.bun_down_0);
							fbutton.setPadding(button[j].getPaddingLeft(),
									button[j].getPaddingTop(),
									button[j].getPaddingRight(),
									button[j].getPaddingBottom());
							break;
						}
						default:{
							 if(button[j].getAuthor()!=null){
						        fbutton.setBackgroundResource(R.drawable.bun_fov_0);
						        fbutton.setPadding(button[j].getPaddingLeft(),
						        button[j].getPaddingTop(), 
						        button[j].getPaddingRight(),
						        button[j].getPaddingBottom());
					        }else{
					        fbutton.setBackgroundResource(R.drawable.bun_common_0);
					        fbutton.setPadding(button[j].getPaddingLeft(),
					        button[j].getPaddingTop(), 
					        button[j].getPaddingRight(),
					        button[j].getPaddingBottom());
                           if( button[j].getStr() == null){
						   fbutton.setText("");
					      }else{
						  fbutton.setText(button[j].getStr().trim());
					      }
					     }
				      }
		           }
					
					fbutton.setOnClickListener(new OnClickListener(){
						public void onClick(View v) {
							// The type is read again from the parsed button at click time. The
							// default branch passes j, the index within this group only, so
							// buttons in two different 1404 groups can send the same index.
							switch(button[finalj].getButtonType()){
							case Constants.ACTION_INTELLIGENT_CHOICE: 
								Tool.showToast(activity, R.string.toc_title_none);
								break;
							case Constants.ACTION_MARK_BOOK:
								Opnp_View_Parser.sParser.onMarkBook();
								break;
							case Constants.ACTION_SAVE_BOOK:
								String strSeq = Tool.getStrSeq();
								Opnp_View_Parser.mView.getBookButton(strSeq);
								break;
							default:
								boolean bexe = true;
								Opnp_View_Parser.sParser.onClick(button[finalj].getButtonAction(), bexe, button[finalj].getButtonType(), finalj, 0);
								break;	
							}
						}
					});
					lButton.addView(fbutton);
				}
			}
		}
		addView(lAbstruct);
		return this;
		
	}
}
