// Stand-in of the host's plugin SDK: listeners that do not keep their target alive.
package org.zeroturnaround.javarebel.integration.util;

import java.lang.ref.WeakReference;

import org.zeroturnaround.javarebel.ClassEventListener;

public class WeakUtil {

  /**
   * A listener that forwards to target while target is alive, and does nothing after.
   */
  public static ClassEventListener weakCEL(ClassEventListener target) {
    final WeakReference<ClassEventListener> ref = new WeakReference<>(target);
    final int priority = target.priority();
    return new ClassEventListener() {
      public void onClassEvent(int eventType, Class klass) {
        ClassEventListener listener = ref.get();
        if (listener != null) {
          listener.onClassEvent(eventType, klass);
        }
      }

      public int priority() {
        return priority;
      }
    };
  }
}
