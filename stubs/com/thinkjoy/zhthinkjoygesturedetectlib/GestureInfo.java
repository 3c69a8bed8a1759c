/* Stand-in for the ThinkJoy hand-gesture SDK (proprietary, native libgesture.so, not served): one detected
 * gesture. type is the gesture kind (the app acts on 1, 3 and 4); gestureRectangle[0] is the top-left and
 * gestureRectangle[1] the bottom-right corner of the hand, in pixels of the frame handed to gestureDetect. */
package com.thinkjoy.zhthinkjoygesturedetectlib;

import android.graphics.Point;

public class GestureInfo {
    public int type;
    public Point[] gestureRectangle = {new Point(), new Point()};
}
