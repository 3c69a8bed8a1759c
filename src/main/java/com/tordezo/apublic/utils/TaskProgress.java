/*
 * Tracks the progress of one multi-step task through the default EventBus, keeping its state in
 * one shared instance. start picks the expected step count from the mode, registers, and posts an
 * initial progress StitchEvent. Each incoming JSONObject with msg_id 769 advances the count and
 * posts an update, and msg_id 817 or a direct exit call unregisters.
 */
package com.tordezo.apublic.utils;

import com.alibaba.fastjson.JSONObject;
import com.tordezo.apublic.event.StitchEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TaskProgress {
    private static TaskProgress instance;
    private int count;
    private int total;
    private boolean running;
    private int mode;

    /**
     * Creates the shared instance on the first call, checking again under the class lock so that
     * concurrent first calls create only one.
     */
    public static TaskProgress getInstance() {
        if (instance == null) {
            synchronized (TaskProgress.class) {
                if (instance == null) {
                    instance = new TaskProgress();
                }
            }
        }
        return instance;
    }

    private TaskProgress() {
    }

    public void start(int mode) {
        this.mode = mode;
        running = true;
        count = 0;
        // exit must run before start is called again, because EventBus rejects registering the
        // same subscriber twice.
        EventBus.getDefault().register(this);
        total = 3;
        // Mode 2 or 3 expects 22 steps, mode 1 or 4 expects 6, and any other mode keeps the
        // default of 3, so mode 1 first posts "0 / 6".
        switch (this.mode) {
            case 2:
            case 3:
                total = 22;
                break;
            case 1:
            case 4:
                total = 6;
                break;
        }
        EventBus.getDefault().post(new StitchEvent(false, true, count + " / " + total));
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(JSONObject event) {
        int msgId = (int) event.get("msg_id");
        switch (msgId) {
            case 769:
                count++;
                String progress = "";
                // When the count reaches total, the event carries false and empty text instead of
                // the "n / total" text. The subscriber stays registered until exit.
                if (count == total) {
                    EventBus.getDefault().post(new StitchEvent(false, false, progress));
                } else {
                    EventBus.getDefault().post(new StitchEvent(false, true, count + " / " + total));
                }
                break;
            case 817:
                exit();
                break;
        }
    }

    public void exit() {
        running = false;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
