/*
 * Makes Wicket's ClassMetaCache implement JrClassMetaCache by adding flushHierarchy, which hands
 * the instance's cache field to JrWicketUtil.flushHierarchy. InjectorCBP calls this method through
 * the interface when the injector's cache is not a plain Map.
 */
package org.zeroturnaround.jrebel.wicket.cbp;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtNewMethod;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;
import org.zeroturnaround.jrebel.wicket.JrClassMetaCache;
import org.zeroturnaround.jrebel.wicket.JrWicketUtil;

public class ClassMetaCacheCBP extends CacheAwareJavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.addInterface(cp.get(JrClassMetaCache.class.getName()));
    
    // The generated body names a field called cache, so it compiles only if the processed class
    // declares or inherits one.
    ctClass.addMethod(CtNewMethod.make(
        "public void flushHierarchy(Class clazz) {" +
        "  " + JrWicketUtil.class.getName() + ".flushHierarchy(cache, clazz);" +
        "}",
        ctClass
    ));
  }

}
