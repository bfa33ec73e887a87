package com.raldavel.data;

import java.util.Set;

/**
 * A keyed set of values. An absent key reads as null.
 */
public interface IDataMap<K, V> {

	V getData(K key);

	/**
	 * A null value removes the key.
	 */
	void setData(K key, V value);

	Set<K> getKeys();
}
