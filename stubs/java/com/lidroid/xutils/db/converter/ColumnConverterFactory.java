/*
 * Stand-in for xUtils 2's ColumnConverterFactory (com.lidroid.xutils, served by no registry): keeps
 * the registered converters by field type. The code has no xUtils database that would look them up.
 */
package com.lidroid.xutils.db.converter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ColumnConverterFactory {
	private static final Map<Class<?>, ColumnConverter<?>> CONVERTERS = new ConcurrentHashMap<Class<?>, ColumnConverter<?>>();

	public static void registerColumnConverter(Class<?> columnType, ColumnConverter<?> columnConverter) {
		CONVERTERS.put(columnType, columnConverter);
	}
}
