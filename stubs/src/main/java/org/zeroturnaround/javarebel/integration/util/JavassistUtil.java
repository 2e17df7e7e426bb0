// Stand-in of the host's plugin SDK: questions about a CtClass that answer false for what is missing.
package org.zeroturnaround.javarebel.integration.util;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.NotFoundException;

public class JavassistUtil {

  public static boolean hasDeclaredField(CtClass ctClass, String name) {
    try {
      ctClass.getDeclaredField(name);
      return true;
    } catch (NotFoundException e) {
      return false;
    }
  }

  public static boolean hasDeclaredMethod(ClassPool cp, CtClass ctClass, String name, String[] paramTypeNames) {
    try {
      ctClass.getDeclaredMethod(name, cp.get(paramTypeNames));
      return true;
    } catch (NotFoundException e) {
      return false;
    }
  }
}
