package org.zeroturnaround.jrebel.wicket;

import java.util.Map;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

public class JrWicketUtil {

  private static final Logger log = LoggerFactory.getLogger("Wicket");

  private static long lastReload;

  /**
   * Answers true when at least a second has passed since it last answered true, so caches are
   * cleared at most once a second. The first call answers true.
   */
  public static synchronized boolean shouldReload() {
    long now = System.currentTimeMillis();
    if (now - lastReload < 1000) {
      return false;
    }
    lastReload = now;
    return true;
  }

  /**
   * Flushes the cache of class metadata for the reloaded <code>clazz</code> and all 
   * of its superclasses and implemented interfaces.
   * 
   * @param cache the class metadata cache
   * @param clazz the reloaded class
   */
  public static void flushHierarchy(Map<ClassLoader, Map<String, ?>> cache, Class<?> clazz) {
    // Only the reloaded class's own interfaces are walked; interfaces of its superclasses are not.
    flushClasses(cache, clazz);
    flushInterfaces(cache, clazz.getInterfaces());
  }
  
  private static void flushClasses(Map<ClassLoader, Map<String, ?>> cache, Class<?> clazz) {
    // The walk stops before Object, which is never flushed, or at null.
    while (clazz != null && !Object.class.equals(clazz)) {
      flush(cache, clazz);
      clazz = clazz.getSuperclass();
    }
  }

  private static void flushInterfaces(Map<ClassLoader, Map<String, ?>> cache, Class<?>[] interfaces) {
    if (interfaces != null) {
      for (int i = 0; i < interfaces.length; i++) {
        Class<?> iface = interfaces[i];
        flush(cache, iface);
        // Recurses into superinterfaces; an interface reached twice is just removed again, which
        // does nothing.
        flushInterfaces(cache, iface.getInterfaces());
      }
    }
  }

  private static void flush(Map<ClassLoader, Map<String, ?>> cache, Class<?> clazz) {
    // The cache is keyed by class loader, then by class name; a loader without an entry is
    // skipped.
    Map<String, ?> container = cache.get(clazz.getClassLoader());
    if (container != null) {
      Object removedClass = container.remove(clazz.getName());
      // Logs only when an entry was actually removed.
      if (removedClass != null) {
        log.log("Flushed class " + clazz.getName());
      }
    }
  }
}
