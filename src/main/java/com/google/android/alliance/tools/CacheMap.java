package com.google.android.alliance.tools;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/*
 功能：缓存管理
 */
public class CacheMap<T> extends LinkedHashMap<String, SoftReference<T>> {
	private int cacheLenght = 15; // 将最大容量设为15

	// 初始化为默认的table容量，加载因子0.5，按LRU规则排序
	public CacheMap() {
		this(16, 0.5f, true);
	}

	// 指定容量
	public CacheMap(int size) {
		// The size argument sets only the entry limit; the table still starts at 16.
		this(16, 0.5f, true);
		this.cacheLenght = size;
	}

	/**
	 * Passing false for accessOrder gives insertion order, so eviction would then drop the oldest
	 * inserted entry instead of the least used one.
	 */
	public CacheMap(int initialCapacity, float loadFactor, boolean accessOrder) {
		super(initialCapacity, loadFactor, accessOrder);
	}

	/**
	 * @return 如果removeEldestEntry返回false，则不清除任何Entry
	 * 
	 *         删除旧缓存，true表示是删除旧数据
	 */
	@Override
	public boolean removeEldestEntry(Map.Entry<String, SoftReference<T>> eldest) {
		/*
		 * 默认是返回false，就是说，默认是不删除旧数据的，这里我们认为，如果当前长度大于最大容量
		 * ，就将删除最久没用的数据，也就是最开头的数据eldest。
		 */
		return size() > this.cacheLenght;
	}
}
