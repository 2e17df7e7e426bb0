/*
 * Contract for flushing cached metadata of a reloaded class and its supertypes.
 */
package org.zeroturnaround.jrebel.wicket;

public interface JrClassMetaCache {

  void flushHierarchy(Class<?> clazz);
  

}
