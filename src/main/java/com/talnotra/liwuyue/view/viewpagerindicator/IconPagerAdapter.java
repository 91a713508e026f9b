package com.talnotra.liwuyue.view.viewpagerindicator;

/**
 * Adapter that supplies an icon drawable for each page.
 */
public interface IconPagerAdapter {

	/**
	 * Returns a resource ID for a drawable used to draw the indicator of a page.
	 * 
	 * @param index
	 *            Position of the page.
	 * @return Resource ID of the icon
	 */
	public int getIconResId(int index);

	/**
	 * Number of pages; indices passed to getIconResId run from 0 to this minus one.
	 */
	public int getCount();
}
