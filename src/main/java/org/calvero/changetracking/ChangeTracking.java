/*
 * Wraps a target in a JDK dynamic proxy for one interface, with a new ChangeTracker as its
 * handler, so the snapshot is taken at that moment; getChangeTrackerOf recovers that handler from
 * the proxy.
 */
package org.calvero.changetracking;

import java.lang.reflect.Proxy;

/***************************************************************
 * Puts objects into change tracking mode and hands out their
 * change trackers.
 * 
 ***************************************************************/
public class ChangeTracking {
	////////////////////////////////////////////
	// constructor
	////////////////////////////////////////////
	private ChangeTracking() {
	}
	////////////////////////////////////////////
	// trackChanges()
	////////////////////////////////////////////
	public static Object trackChanges(Class<?> anInterface, Object target) {
		return Proxy.newProxyInstance(anInterface.getClassLoader(), new Class<?>[] { anInterface },
				new ChangeTracker(target));
	}
	////////////////////////////////////////////
	// getChangeTrackerOf()
	////////////////////////////////////////////
	public static IChangeTracker getChangeTrackerOf(Object tracked) {
		// Needs a proxy made by trackChanges: a non-proxy argument makes getInvocationHandler
		// throw IllegalArgumentException, and another proxy's handler fails the cast.
		return (IChangeTracker) Proxy.getInvocationHandler(tracked);
	}
}
