/* Stand-in for GigaSpaces XAP (not served by any reachable registry): in-memory, just what this library calls. */
package com.gigaspaces.async;

import java.util.concurrent.ExecutionException;

/** The outcome of a task already run: get gives what reduce returned, or throws what it threw. */
public class AsyncFuture<T> {

	private final T value;
	private final Exception exception;

	public AsyncFuture(T value, Exception exception) {
		this.value = value;
		this.exception = exception;
	}

	public T get() throws ExecutionException {
		if (exception != null) {
			throw new ExecutionException(exception);
		}
		return value;
	}
}
