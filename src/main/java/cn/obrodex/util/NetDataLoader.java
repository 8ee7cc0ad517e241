/*
 * Runs a BaseService job on a new thread and hands the finished service back on the main thread,
 * so callbacks can touch views.
 */
package cn.obrodex.util;

import android.os.Handler;
import android.os.Looper;

import cn.obrodex.service.BaseService;

public class NetDataLoader {

	/**
	 * Bound to the main looper when the loader is built, so the callback runs on the UI thread
	 * whichever thread called loadData.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface DataCallback {
		void dataLoaded(BaseService service);
	}

	/**
	 * Runs the service's updateData (type 0) or getMoreData (any other type) on a thread of its
	 * own, then hands the service to the callback on the main thread.
	 */
	public void loadData(final BaseService service, final DataCallback callback, final int type) {
		// Every call starts its own thread, so two loads run concurrently with no ordering between
		// their callbacks.
		new Thread() {
			@Override
			public void run() {
				if (type == 0) {
					service.updateData();
				} else {
					service.getMoreData();
				}
				// Posted only after the work returns. If updateData or getMoreData throws, the
				// thread ends and no callback arrives, which is why OauthServiceimpl catches its
				// own failures.
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.dataLoaded(service);
					}
				});
			}
		}.start();
	}
}
