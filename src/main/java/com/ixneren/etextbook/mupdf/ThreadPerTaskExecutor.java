/*
 * Runs each submitted task on its own newly started thread.
 */
package com.ixneren.etextbook.mupdf;

import java.util.concurrent.Executor;

class ThreadPerTaskExecutor implements Executor {
	@Override
	public void execute(final Runnable r) {
		new Thread(r).start();
	}
}
