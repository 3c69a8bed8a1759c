package com.tordezo.apublic.ui.observablescrollview;

/**
 * Direction of the last scroll when a touch ends: UP when the offset grew (content moved up),
 * DOWN when it shrank, STOP when it did not change.
 */
public enum ScrollState {
    STOP,
    UP,
    DOWN
}
