/*
 * Removes cache entries for a class, for its superclasses up to but not including Object, and for
 * the interfaces that class declares along with their superinterfaces. The cache maps each class
 * loader to an inner map keyed by class name.
 */
package org.zeroturnaround.javarebel.wicket;

import java.util.Map;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

/**
 * A static mix-in for the different <em>ClassMetaCache</em> implementations that intend to implement the
 * <code>JrClassMetaCache</code> interface.
 */
public class JrWicketUtil {
	private final static Logger log = LoggerFactory.getInstance();

	@SuppressWarnings("unchecked")
	public static void flushHierarchy(Map cache, Class clazz) {
		flushClasses(cache, clazz);
		flushInterfaces(cache, clazz.getInterfaces());
	}
	@SuppressWarnings("unchecked")
	private static void flushClasses(Map cache, Class clazz) {
		while (clazz != null && !Object.class.equals(clazz)) {
			flush(cache, clazz);
			clazz = clazz.getSuperclass();
		}
	}
	@SuppressWarnings("unchecked")
	private static void flushInterfaces(Map cache, Class[] interfaces){
		if (interfaces != null) {
			for (int i = 0; i < interfaces.length; i++) {
				Class iface = interfaces[i];
				flush(cache, iface);
				// Recursion reaches superinterfaces; an interface reached twice is harmless, since
				// the second remove finds nothing.
				flushInterfaces(cache, iface.getInterfaces());
			}
		}
	}
	@SuppressWarnings("unchecked")
	private static void flush(Map cache, Class clazz) {
		// The lookup uses the class's own loader, so a loader without entries yields null and
		// nothing is removed.
		Map container = (Map) cache.get(clazz.getClassLoader());
		if (container != null && container.remove(clazz.getName()) != null) {
			if (log.isEnabled()) {
				log.log("Wicket-Plugin: Flushed class " + clazz.getName());
			}
		}
	}
}
