package org.zeroturnaround.javarebel.wicket;

/**
 * This interface should be implemented by classes that should flush the ClassMetaCache
 * upon changes in given Class hierarchy.
 */
public interface JrClassMetaCache {
	/**
	 * The instrumented ClassMetaCache implements this by passing its cache field to JrWicketUtil.
	 */
	void flushHierarchy(Class clazz);
}
