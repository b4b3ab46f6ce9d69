package note;

import oi.Annotation;

/**
 * 书里自己记下的一条笔记（划线、书签）：库里的 id、所在的书、记下的时间（毫秒）和起止位置
 */
public class Note2 extends Annotation {
	public long id;
	public long bookId;
	public long style;
	public String positionS;
	public String positionE;
}
