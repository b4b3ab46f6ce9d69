/*
 * Callback that receives the two end points of a new highlight.
 */
package com.torbedor.iReader.read.HighLine;

import com.torbedor.iReader.read.Core.Class.TwoPoint;

public interface OnHighLightListener
{
    public void onHighLight(TwoPoint newHighLightPoint);
}
