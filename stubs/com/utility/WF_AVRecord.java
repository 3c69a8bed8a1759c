/* Stand-in for the WF SDK's local recorder (WF_AVRecord over the vendor's native muxer, not served).
 * The app calls no create/open member (its local recording is never started), so no recording can exist:
 * every handle is unknown and the members that take one return -1. Init/Uninit have nothing to set up. */
package com.utility;

public class WF_AVRecord {

    public static int WFREC_Init() {
        return 0;
    }

    public static int WFREC_Uninit() {
        return 0;
    }

    public static int WFREC_Destroy(int[] handle) {
        handle[0] = -1;
        return -1;
    }

    public static int WFREC_Close(int handle) {
        return -1;
    }

    public static int WFREC_PutAudioData(int handle, byte[] data, int length, long timestamp) {
        return -1;
    }

    public static int WFREC_PutVideoFrame(int handle, byte[] frame, int length, long timestamp, int isKeyFrame) {
        return -1;
    }
}
