package app.sync;

/** 本地一条书签/笔记：库里的 id 与最后修改时间（毫秒） */
public class ProgressStamp {
	public final long id;
	public final long time;

	public ProgressStamp(long id, long time) {
		this.id = id;
		this.time = time;
	}
}
