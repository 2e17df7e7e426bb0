/*
 * Checks two ways that cached injection data is dropped on reload. First, when a class is
 * reloaded, the cache of the Spring component injector loses only that class's entry and fills it
 * again on the next injection. Second, JrWicketUtil.flushHierarchy clears names from a map of maps
 * keyed by class loader. It removes a class, its superclasses and its own interfaces with their
 * superinterfaces, but only from the map under the class's own loader.
 */
package org.zeroturnaround.jrebel.wicket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.wicket.injection.Injector;
import org.apache.wicket.spring.injection.annot.SpringBean;
import org.apache.wicket.spring.injection.annot.SpringComponentInjector;
import org.apache.wicket.util.collections.ClassMetaCache;
import org.apache.wicket.util.tester.WicketTester;
import org.junit.Test;
import org.springframework.context.support.StaticApplicationContext;
import org.zeroturnaround.javarebel.ReloaderFactory;

public class InjectorTest {

  /**
   * First and Second have the same injected field, so one can be flushed while the other stays
   * cached as a control.
   */
  public static class First {
    @SpringBean
    List<?> list;
  }

  public static class Second {
    @SpringBean
    List<?> list;
  }

  @Test
  public void reloadFlushesTheReloadedClassFromTheInjectorCache() throws Exception {
    WicketTester tester = new WicketTester();
    try {
      StaticApplicationContext context = new StaticApplicationContext();
      context.registerSingleton("list", java.util.ArrayList.class);
      context.refresh();
      SpringComponentInjector injector = new SpringComponentInjector(tester.getApplication(), context);
      injector.inject(new First());
      injector.inject(new Second());
      // The cache is a private field declared on Injector, so it is read by reflection to see
      // which classes have cached metadata.
      Field field = Injector.class.getDeclaredField("cache");
      field.setAccessible(true);
      ClassMetaCache<?> cache = (ClassMetaCache<?>) field.get(injector);

      // Reloading an unrelated class must leave First's entry in place.
      ReloaderFactory.getInstance().fireClassReloaded(InjectorTest.class);
      assertNotNull(cache.get(First.class));
      ReloaderFactory.getInstance().fireClassReloaded(First.class);
      assertNull(cache.get(First.class));
      assertNotNull(cache.get(Second.class));

      // Injecting again after the flush must still set the field and cache First once more.
      First first = new First();
      injector.inject(first);
      assertNotNull(first.list);
      assertNotNull(cache.get(First.class));
    } finally {
      tester.destroy();
    }
  }

  interface Base {}

  interface Sub extends Base {}

  interface OfParent {}

  static class Parent implements OfParent {}

  static class Child extends Parent implements Sub {}

  @Test
  public void flushHierarchyTakesSuperclassesAndOwnInterfacesUnderTheClassLoader() {
    Map<String, Object> mine = names(Child.class, Parent.class, Sub.class, Base.class, OfParent.class);
    Map<String, Object> boot = names(Object.class);
    Map<String, Object> other = names(Child.class);
    Map<ClassLoader, Map<String, ?>> cache = new HashMap<>();
    cache.put(Child.class.getClassLoader(), mine);
    // The null key stands for the bootstrap loader, which holds Object. Object is in Child's
    // hierarchy, yet its entry must stay because it sits under another key.
    cache.put(null, boot);
    cache.put(new URLClassLoader(new URL[0]), other);

    JrWicketUtil.flushHierarchy(cache, Child.class);

    // Only OfParent survives. Child, its superclass Parent, its own interface Sub and Sub's
    // superinterface Base are removed, but the interface that only the superclass declares is
    // kept.
    assertEquals(names(OfParent.class).keySet(), mine.keySet());
    assertEquals(1, boot.size());
    assertEquals(1, other.size());
  }

  private static Map<String, Object> names(Class<?>... classes) {
    Map<String, Object> map = new HashMap<>();
    for (Class<?> c : classes) {
      map.put(c.getName(), c);
    }
    return map;
  }
}
