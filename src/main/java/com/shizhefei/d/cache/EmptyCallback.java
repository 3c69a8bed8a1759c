package com.shizhefei.d.cache;

import com.shizhefei.data.Callback;

/**
 * Base {@link Callback} with an empty {@link #onResult(Object)}, so that
 * subclasses don't have to implement it.
 */
public abstract class EmptyCallback<DATA> implements Callback<DATA> {
	
    /**
     * Values are dropped; override to handle the result.
     */
    @Override
    public void onResult(Object values) {}

}
