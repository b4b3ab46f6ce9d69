/*
 * One block of a page in a behaviour event: what it is (type, id, name), its place, and the
 * resources it holds.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import java.util.List;

public class ExposeBlock {
	public String type;
	public String id;
	public String name;
	public String pos;
	public List<BlockRes> res;
}
