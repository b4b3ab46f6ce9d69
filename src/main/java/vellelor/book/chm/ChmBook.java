package vellelor.book.chm;

/** CHM 书目录中的一项：名字与它所在的页 */
public class ChmBook {
	private final String name;
	private final int pageIndex;

	public ChmBook(String name, int pageIndex) {
		this.name = name;
		this.pageIndex = pageIndex;
	}

	public String getName() {
		return name;
	}

	public int getPageIndex() {
		return pageIndex;
	}
}
