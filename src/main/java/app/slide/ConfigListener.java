/*
 * Callback that receives the loaded configuration groups and an updated ranking passed as a
 * string.
 */
package app.slide;

import java.util.ArrayList;

public interface ConfigListener
{
	public void onConfigLoaded(ArrayList<ConfigGroup> groups);
	public void onRankingUpdated(String ranking);
}
