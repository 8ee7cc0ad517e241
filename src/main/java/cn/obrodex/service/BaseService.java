/*
 * Base for background jobs. Subclasses implement updateData and getMoreData, and NetDataLoader
 * picks one by load type and runs it on a worker thread.
 */
package cn.obrodex.service;

import android.content.Context;

/**
 * A piece of work that NetDataLoader runs off the main thread.
 */
public abstract class BaseService {

	protected Context context;

	public BaseService(Context context) {
		this.context = context;
	}

	public abstract void updateData();

	public abstract void getMoreData();
}
