/*
 * Rewrites a Javassist class so that its `cache` can be flushed through JrClearable and so that
 * each call to any of its declared `locate` methods is timed. The clearing method is added first,
 * and then every `locate` overload is copied under a prefixed name and its body replaced by a
 * timed delegation to that copy.
 */
package org.zeroturnaround.jrebel.wicket.cbp;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.CtNewMethod;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;
import org.zeroturnaround.jrebel.wicket.JrClearable;

public class CachingResourceStreamLocatorCBP extends CacheAwareJavassistClassBytecodeProcessor {

  /**
   * Holds a source expression, not a logger, for splicing into generated bodies.
   */
  private static final String LOG = LoggerFactory.class.getName() + ".getLogger(\"Wicket\")";

  public void process(ClassPool cp, ClassLoader cl, CtClass ct) throws Exception {
    // Lets generated source name classes of that package without qualification.
    cp.importPackage("org.zeroturnaround.javarebel");

    ct.addInterface(cp.get(JrClearable.class.getName()));
    // Compiles only if the processed class has a `cache` field with `clear()`.
    ct.addMethod(CtNewMethod.make("public void _jr_clearCache() {  " + LOG + ".info(\"Flushing stream cache.\");   " +
        "cache.clear();" +
        "}", ct));

    // Wrap every locate() overload in a stopwatch, delegating to a renamed copy of the original
    CtMethod[] ms = ct.getDeclaredMethods();
    // The array was taken before the copies were added, so the new `__locate` methods are never
    // wrapped again.
    for (int i = 0; i < ms.length; i++) {
      if ("locate".equals(ms[i].getName())) {

        // The copy keeps the original body, and the null map leaves class names unchanged.
        CtMethod copyMethod = CtNewMethod.copy(ms[i], "__" + ms[i].getName(), ct, null);
        ct.addMethod(copyMethod);

        // For a two-parameter overload, the stopwatch is named "WicketLocate2". `$$` forwards all
        // arguments, and `finally` stops the watch even when the call throws.
        ms[i].setBody("{"
            + "  StopWatch sw = " + LOG + ".createStopWatch(\"WicketLocate" + (copyMethod
            .getParameterTypes().length) + "\");"
            + "  try {"
            + "    return " + copyMethod.getName() + "($$);"
            + "  }"
            + "  finally {"
            + "    if (sw != null) sw.stop();"
            + "  }"
            + "}");
      }
    }
  }
}
