/*
 * Holds an ordered list of SlideItem objects that is created on the first addItem call; size,
 * isEmpty and getItem treat a null list as empty and return 0, true or null.
 */
package app.slide;

import java.util.ArrayList;

public class ConfigGroup
{

	public ArrayList<SlideItem> items;

	public void addItem(SlideItem item)
	{
		if (items == null){
			items = new ArrayList<SlideItem>();
		}
		items.add(item);
	}

	public int size(){
		return isEmpty() ? 0 : items.size();
	}

	public boolean isEmpty(){
		return items == null || items.isEmpty();
	}

	public SlideItem getItem(int index) {
		if(index < size() && index >= 0 && !isEmpty()){
			return items.get(index);
		}
		return null;
	}


}
