package note;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 章节位置上的想法（按页内百分比记下，不挂在划线上）
 */
public class Bookmark extends Note2 {
	public float percent;
	/** 从 1 起的章节号 */
	public int chapterId;
	/** 想法编辑页的选择：1 公开，2 仅自己可见 */
	public int type;
	public int index;
	/** 1 仅自己可见，2 公开 */
	public int privacyType;

	@Override
	public int getChapterId() {
		return chapterId;
	}

	@Override
	public boolean isPercent() {
		return true;
	}

	@Override
	public boolean isPrivate() {
		return privacyType == 1;
	}

	public JSONObject getJSONObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("uniquecheck", unique);
			json.put("positionstart", positionS);
			json.put("positionend", positionE);
			json.put("percent", (double) percent);
			json.put("chapterId", chapterId);
			json.put("chapterName", chapterName);
			json.put("summary", summary);
			json.put("remark", remark);
			json.put("marktime", style);
			json.put("privacyType", privacyType);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}
}
