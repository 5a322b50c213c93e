/* Stand-in for GigaSpaces XAP (not served by any reachable registry): in-memory, just what this library calls. */
package org.openspaces.core.executor;

import com.gigaspaces.async.AsyncResult;

import java.util.List;

/** Runs execute on each partition, then reduce over the partitions' results. */
public interface DistributedTask<T, R> {

	T execute() throws Exception;

	R reduce(List<AsyncResult<T>> results) throws Exception;
}
