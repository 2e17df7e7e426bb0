// Stand-in of the host's plugin SDK: told by ReloaderFactory when a class was reloaded.
package org.zeroturnaround.javarebel;

public interface ClassEventListener {

  int PRIORITY_WEB = 1000;

  int EVENT_RELOADED = 1;

  void onClassEvent(int eventType, Class klass);

  int priority();
}
