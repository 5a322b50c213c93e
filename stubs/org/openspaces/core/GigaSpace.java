/* Stand-in for GigaSpaces XAP (not served by any reachable registry): in-memory, just what this library calls. */
package org.openspaces.core;

import com.gigaspaces.annotation.pojo.SpaceExclude;
import com.gigaspaces.annotation.pojo.SpaceId;
import com.gigaspaces.async.AsyncFuture;
import com.gigaspaces.async.AsyncResult;
import com.j_spaces.core.client.SQLQuery;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.openspaces.core.executor.DistributedTask;
import org.openspaces.core.executor.TaskGigaSpace;

/**
 * One in-memory partition of a space. Entries are kept per class under their @SpaceId value, as
 * serialized copies, so neither a writer's later changes nor a reader's reach the space.
 */
public class GigaSpace {

	private final Map<Class<?>, Map<Object, Object>> entries = new HashMap<>();

	/** Stores a copy of the entry; an entry with the same id is replaced, one without an id is refused. */
	public synchronized void write(Object entry) {
		Object id = Objects.requireNonNull(idOf(entry), "No @SpaceId value on " + entry);
		entries.computeIfAbsent(entry.getClass(), c -> new LinkedHashMap<>()).put(id, copy(entry));
	}

	public synchronized void writeMultiple(Object[] entries) {
		for (Object entry : entries) {
			write(entry);
		}
	}

	public synchronized <T> T readById(Class<T> type, Object id, Object routing) {
		Object entry = entries.getOrDefault(type, Collections.emptyMap()).get(id);
		return entry == null ? null : type.cast(copy(entry));
	}

	/** Removes every entry of the template's class whose space properties equal the template's non-null ones. */
	public synchronized void clear(Object template) {
		Map<Method, Object> filled = new HashMap<>();
		for (Method getter : spaceProperties(template.getClass())) {
			Object value = invoke(getter, template);
			if (value != null) {
				filled.put(getter, value);
			}
		}
		Iterator<Object> stored = entries.getOrDefault(template.getClass(), new HashMap<>()).values().iterator();
		while (stored.hasNext()) {
			Object entry = stored.next();
			boolean matches = true;
			for (Map.Entry<Method, Object> property : filled.entrySet()) {
				matches &= Objects.equals(property.getValue(), invoke(property.getKey(), entry));
			}
			if (matches) {
				stored.remove();
			}
		}
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> T[] readMultiple(SQLQuery<T> query) {
		WhereClause where = new WhereClause(query);
		List<T> found = new ArrayList<>();
		for (Object entry : entries.getOrDefault(query.getTypeClass(), Collections.emptyMap()).values()) {
			if (where.matches(entry)) {
				found.add((T) copy(entry));
			}
		}
		where.sort(found);
		return found.toArray((T[]) Array.newInstance(query.getTypeClass(), found.size()));
	}

	/** Runs the task as the grid does on its one partition: space injected, execute, then reduce. */
	public <T, R> AsyncFuture<R> execute(DistributedTask<T, R> task) {
		AsyncResult<T> result;
		try {
			for (Class<?> c = task.getClass(); c != null; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (field.isAnnotationPresent(TaskGigaSpace.class)) {
						field.setAccessible(true);
						field.set(task, this);
					}
				}
			}
			result = new AsyncResult<>(task.execute(), null);
		} catch (Exception e) {
			result = new AsyncResult<>(null, e);
		}
		List<AsyncResult<T>> results = new ArrayList<>();
		results.add(result);
		try {
			return new AsyncFuture<>(task.reduce(results), null);
		} catch (Exception e) {
			return new AsyncFuture<>(null, e);
		}
	}

	/** Getters that have a setter of the same name and no @SpaceExclude. */
	private static List<Method> spaceProperties(Class<?> type) {
		List<Method> properties = new ArrayList<>();
		for (Method getter : type.getMethods()) {
			String name = getter.getName();
			if (name.startsWith("get") && getter.getParameterCount() == 0 && !name.equals("getClass")
					&& !getter.isAnnotationPresent(SpaceExclude.class)) {
				for (Method setter : type.getMethods()) {
					if (setter.getName().equals("set" + name.substring(3)) && setter.getParameterCount() == 1) {
						properties.add(getter);
						break;
					}
				}
			}
		}
		return properties;
	}

	static Object invoke(Method getter, Object entry) {
		try {
			return getter.invoke(entry);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object idOf(Object entry) {
		for (Method getter : entry.getClass().getMethods()) {
			if (getter.isAnnotationPresent(SpaceId.class)) {
				return invoke(getter, entry);
			}
		}
		throw new IllegalArgumentException("No @SpaceId on " + entry.getClass().getName());
	}

	private static Object copy(Object entry) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(entry);
			}
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
				return in.readObject();
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot store " + entry, e);
		}
	}
}
