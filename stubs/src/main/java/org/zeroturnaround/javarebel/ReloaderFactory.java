// Stand-in of the host's plugin SDK: keeps the class reload listeners. The stand-in reloads no class
// itself; fireClassReloaded is how the host part announces that one was reloaded.
package org.zeroturnaround.javarebel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReloaderFactory {

  private static final ReloaderFactory INSTANCE = new ReloaderFactory();

  private final List<ClassEventListener> listeners = new CopyOnWriteArrayList<>();

  public static ReloaderFactory getInstance() {
    return INSTANCE;
  }

  public void addClassReloadListener(ClassEventListener listener) {
    listeners.add(listener);
  }

  /**
   * Tells every listener that klass was reloaded, highest priority first.
   */
  public void fireClassReloaded(Class klass) {
    List<ClassEventListener> sorted = new ArrayList<>(listeners);
    sorted.sort((a, b) -> Integer.compare(b.priority(), a.priority()));
    for (ClassEventListener listener : sorted) {
      listener.onClassEvent(ClassEventListener.EVENT_RELOADED, klass);
    }
  }
}
