/*
 * Turns Wicket's Injector into a class event listener so that reloaded classes stop being served
 * stale field metadata. An onClassEvent method is generated, and which body it gets depends on
 * whether the class declares a cache field. A priority method is added as well. Each constructor
 * that calls super registers the new instance with the reloader once its body has run.
 */
package org.zeroturnaround.jrebel.wicket.cbp;

import org.zeroturnaround.bundled.javassist.CannotCompileException;
import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtConstructor;
import org.zeroturnaround.bundled.javassist.CtNewMethod;
import org.zeroturnaround.bundled.javassist.NotFoundException;
import org.zeroturnaround.javarebel.ClassEventListener;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.ReloaderFactory;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;
import org.zeroturnaround.javarebel.integration.util.WeakUtil;
import org.zeroturnaround.jrebel.wicket.JrClassMetaCache;
import org.zeroturnaround.jrebel.wicket.JrWicketUtil;
import org.zeroturnaround.jrebel.wicket.WicketPlugin;

public class InjectorCBP extends CacheAwareJavassistClassBytecodeProcessor {

	/**
	 * This is Java source text, not a Logger. It is spliced into generated bodies, where it calls
	 * LoggerFactory.getLogger("Wicket").
	 */
	private static final String LOG = LoggerFactory.class.getName() + ".getLogger(\""
			+ WicketPlugin.PRODUCT_PREFIX + "\")";

	@Override
	public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
		// These imports let the injected source use Map and ClassEventListener without package
		// names.
		cp.importPackage("java.util");
		cp.importPackage("org.zeroturnaround.javarebel");

		/*
		 * Register CEL with Rebel
		 */
		ctClass.addInterface(cp.get(ClassEventListener.class.getName()));

		// Only one onClassEvent is added, because the two bodies refer to different fields and
		// each compiles only against its own Wicket version.
		if (isWicket14OrLater(ctClass)) {
			addOnClassEventFor14(ctClass);
		} else {
			addOnClassEventFor13(ctClass);
		}

		addPriority(ctClass);
		patchConstructors(ctClass);
	}

	/**
	 * Constructors that delegate to this(...) are skipped, so a chain of constructors registers
	 * the instance only once.
	 */
	private void patchConstructors(CtClass ctClass) throws CannotCompileException {
		CtConstructor[] constructors = ctClass.getDeclaredConstructors();
		for (int i = 0; i < constructors.length; i++) {
			CtConstructor constructor = constructors[i];
			if (constructor.callsSuper()) {
				// The code is inserted after the body, so the listener is registered only once the
				// constructor's own field setup has run.
				constructor.insertAfter("ClassEventListener weakCEL = " + WeakUtil.class.getName()
						+ ".weakCEL(this);" + ReloaderFactory.class.getName()
						+ ".getInstance().addClassReloadListener(weakCEL);");
			}
		}
	}

	private void addOnClassEventFor13(CtClass ctClass) throws CannotCompileException {
		// On any event, for any class, the whole classToFields map is cleared.
		ctClass.addMethod(CtNewMethod.make(
				"public void onClassEvent(int eventType, Class klass) {" + "  classToFields.clear();"
						+ "}", ctClass));
	}

	private void addOnClassEventFor14(CtClass ctClass) throws CannotCompileException {
		// Only the reloaded class, its superclasses and its interfaces are flushed. A Map cache is
		// flushed directly and a patched ClassMetaCache through JrClassMetaCache, while any other
		// cache type is left alone, although the log line is still written.
		ctClass.addMethod(CtNewMethod.make(
				"public void onClassEvent(int eventType, Class klass) {" + "  " + LOG
						+ ".info(\"Flushing class hierarchy.\");" + "   if (cache instanceof Map) {" + "    "
						+ JrWicketUtil.class.getName() + ".flushHierarchy((Map)cache, klass);"
						+ "  } else if (cache instanceof " + JrClassMetaCache.class.getName() + ") {" + "    (("
						+ JrClassMetaCache.class.getName() + ")cache).flushHierarchy(klass);" + "  }" + "}",
				ctClass));

	}

	private void addPriority(CtClass ctClass) throws CannotCompileException {
		ctClass.addMethod(CtNewMethod.make("public int priority() {" + "  return PRIORITY_WEB - 777;"
				+ "}", ctClass));
	}

	private boolean isWicket14OrLater(CtClass ctClass) {
		// The injector declares a cache field from Wicket 1.4 on; Wicket 1.3
		// keeps its metadata in classToFields instead.
		try {
			ctClass.getDeclaredField("cache");
			return true;
		} catch (NotFoundException e) {
			return false;
		}
	}

}
