// Stand-in of the host's plugin SDK: the bytecode processors registered for each class name, run by
// HostAgent on that class's bytecode as it loads.
package org.zeroturnaround.javarebel;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

public class Integration {

  private final Map<String, List<Map.Entry<ClassLoader, JavassistClassBytecodeProcessor>>> processors =
      new ConcurrentHashMap<>();

  public void addIntegrationProcessor(ClassLoader cl, String className, JavassistClassBytecodeProcessor processor) {
    processors.computeIfAbsent(className, k -> new CopyOnWriteArrayList<>()).add(new SimpleImmutableEntry<>(cl, processor));
  }

  public void addIntegrationProcessor(ClassLoader cl, String[] classNames, JavassistClassBytecodeProcessor processor) {
    for (String className : classNames) {
      addIntegrationProcessor(cl, className, processor);
    }
  }

  /**
   * Runs the processors registered for className on its bytecode; null when there are none.
   */
  byte[] process(ClassLoader loader, String className, byte[] bytecode) throws Exception {
    List<Map.Entry<ClassLoader, JavassistClassBytecodeProcessor>> list = processors.get(className);
    if (list == null) {
      return null;
    }
    for (Map.Entry<ClassLoader, JavassistClassBytecodeProcessor> p : list) {
      bytecode = p.getValue().process(p.getKey(), loader, bytecode);
    }
    return bytecode;
  }
}
