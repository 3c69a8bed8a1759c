/* Stand-in for the WF codec SDK (not served): the handle table that both decoder stand-ins (WF_VCodec,
 * WF_ACodec) keep, each handle owning at most one ffmpeg pipe that is closed with it. */
package com.utility;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

class PipeHandles<D extends PipeHandles.Slot> {

    static class Slot {
        FfmpegPipe pipe;
    }

    private final Map<Integer, D> slots = new HashMap<>();
    private final Supplier<D> factory;
    private int nextHandle = 0;

    PipeHandles(Supplier<D> factory) {
        this.factory = factory;
    }

    synchronized void closeAll() {
        for (D d : slots.values()) {
            if (d.pipe != null) {
                d.pipe.close();
            }
        }
        slots.clear();
    }

    synchronized void create(int[] handle) {
        handle[0] = nextHandle++;
        slots.put(handle[0], factory.get());
    }

    void destroy(int[] handle) {
        D d;
        synchronized (this) {
            d = slots.remove(handle[0]);
        }
        if (d != null && d.pipe != null) {
            d.pipe.close();
        }
        handle[0] = -1;
    }

    synchronized D get(int handle) {
        return slots.get(handle);
    }
}
