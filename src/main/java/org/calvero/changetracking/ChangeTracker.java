/*
 * Snapshots each non-static, non-transient field of one object, walking its class and every
 * superclass, then compares live values with that snapshot to report which fields differ. The same
 * instance is the proxy's invocation handler, passing every proxied call to the wrapped object, so
 * changes made through the proxy show up in later comparisons.
 */
package org.calvero.changetracking;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/***************************************************************
 * Change tracker of one object and invocation handler of its
 * proxy: records the object's fields when tracking begins.
 * 
 ***************************************************************/
class ChangeTracker implements IChangeTracker, InvocationHandler {
	////////////////////////////////////////////
	// fields
	////////////////////////////////////////////
	private final Object target;
	/**
	 * Keyed by the reflective Field, so a superclass field hidden by a same-named subclass field
	 * keeps its own entry and both names can be reported.
	 */
	private final Map<Field, Object> startValues = new LinkedHashMap<Field, Object>();
	////////////////////////////////////////////
	// constructor
	////////////////////////////////////////////
	ChangeTracker(Object target) {
		this.target = target;
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				// Static and transient fields stay out of the snapshot and so are never reported
				// as changed.
				if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
					field.setAccessible(true);
					this.startValues.put(field, this.valueOf(field));
				}
			}
		}
	}
	////////////////////////////////////////////
	// invoke()
	////////////////////////////////////////////
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(this.target, args);
		} catch (InvocationTargetException e) {
			// Unwraps the reflective wrapper so the caller sees the exception the target method
			// threw itself.
			throw e.getCause();
		}
	}
	////////////////////////////////////////////
	// isDirty()
	////////////////////////////////////////////
	@Override
	public boolean isDirty() {
		return !this.getChangedFields().isEmpty();
	}
	////////////////////////////////////////////
	// getChangedFields()
	////////////////////////////////////////////
	@Override
	public List<String> getChangedFields() {
		List<String> fieldNames = new ArrayList<String>();
		for (Map.Entry<Field, Object> entry : this.startValues.entrySet()) {
			// Uses equals against the value stored at construction, so an object field changed in
			// place but still holding the same reference compares equal and is not listed.
			if (!Objects.equals(entry.getValue(), this.valueOf(entry.getKey()))) {
				fieldNames.add(entry.getKey().getName());
			}
		}
		return fieldNames;
	}
	////////////////////////////////////////////
	// valueOf()
	////////////////////////////////////////////
	private Object valueOf(Field field) {
		try {
			return field.get(this.target);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
