/* Stand-in for GigaSpaces XAP (not served by any reachable registry): in-memory, just what this library calls. */
package com.gigaspaces.async;

/** What one partition's execute gave: its result, or the exception that it threw. */
public class AsyncResult<T> {

	private final T result;
	private final Exception exception;

	public AsyncResult(T result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public T getResult() {
		return result;
	}

	public Exception getException() {
		return exception;
	}
}
