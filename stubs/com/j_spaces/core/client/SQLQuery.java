/* Stand-in for GigaSpaces XAP (not served by any reachable registry): in-memory, just what this library calls. */
package com.j_spaces.core.client;

import java.util.HashMap;
import java.util.Map;

/** A query over the entries of one class: a where-clause whose ? parameters are bound from index 1. */
public class SQLQuery<T> {

	private final Class<T> typeClass;
	private final String query;
	private final Map<Integer, Object> parameters = new HashMap<>();

	public SQLQuery(Class<T> typeClass, String query) {
		this.typeClass = typeClass;
		this.query = query;
	}

	public SQLQuery<T> setParameter(int index, Object value) {
		parameters.put(index, value);
		return this;
	}

	public Class<T> getTypeClass() {
		return typeClass;
	}

	public String getQuery() {
		return query;
	}

	public Object getParameter(int index) {
		return parameters.get(index);
	}
}
