/*
 * Values live in a ConcurrentHashMap, which rejects null keys and null values, so setData turns a
 * null value into a removal.
 */
package com.raldavel.data;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DataMap<K, V> implements IDataMap<K, V> {

	private final Map<K, V> map = new ConcurrentHashMap<K, V>();

	@Override
	public V getData(K key) {
		return map.get(key);
	}

	@Override
	public void setData(K key, V value) {
		if (value == null) {
			map.remove(key);
		} else {
			map.put(key, value);
		}
	}

	@Override
	public Set<K> getKeys() {
		// Returns a copy, so a caller can iterate over it while other code writes.
		return new HashSet<K>(map.keySet());
	}
}
