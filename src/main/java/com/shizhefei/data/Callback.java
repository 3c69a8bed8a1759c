package com.shizhefei.data;

/**
 * Receives the result of a piece of work.
 */
public interface Callback<DATA> {

    void onResult(DATA data);
}
