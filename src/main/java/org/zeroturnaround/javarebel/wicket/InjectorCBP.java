package org.zeroturnaround.javarebel.wicket;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.CtNewMethod;
import org.zeroturnaround.bundled.javassist.NotFoundException;
import org.zeroturnaround.javarebel.ClassEventListener;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Instruments the <code>org.apache.wicket.injection.Injector</code> class to
 * implement the <code>org.zeroturnaround.javarebel.ClassEventListener</code> interface.
 * If the Injector holds a <code>cache</code> field, it is flushed either directly as a map or
 * through the JrClassMetaCache interface; otherwise the <code>classToFields</code> entries
 * of the changed class hierarchy are removed.
 */
public class InjectorCBP extends JavassistClassBytecodeProcessor {

	public void process(ClassPool cp, ClassLoader cl, CtClass cc) throws Exception {

		// import the required classes
		cp.importPackage("java.util");
		// Lets the generated source name Map, Iterator and the PRIORITY_WEB constant without
		// qualifying them.
		cp.importPackage("org.zeroturnaround.javarebel");
				
		
		// add interface
		CtClass iface = cp.get(ClassEventListener.class.getName());
		cc.addInterface(iface);

		// create method
		if( hasCache(cc)) {
			CtMethod method = CtNewMethod.make(
				"public void onClassEvent(int eventType, Class klass) {  "+
				"if (cache instanceof Map) {    "+
					JrWicketUtil.class.getName()+".flushHierarchy((Map)cache, klass);  "+
				"} else if (cache instanceof "+JrClassMetaCache.class.getName()+") {"+
				"    (("+JrClassMetaCache.class.getName()+")cache).flushHierarchy(klass);"+
				"  }"+
				"}", 
				cc
			);
			// add new method
			cc.addMethod(method);
		} else {
			// Without a cache field, the generated source needs a classToFields field whose keys
			// are Class. Every key that is klass or a subtype of it is removed.
			CtMethod method = CtNewMethod.make(
				"public void onClassEvent(int eventType, Class klass) {  "+
				"  Iterator it = classToFields.keySet().iterator();  "+
				"  while (it.hasNext()) {    "+
				"    if (klass.isAssignableFrom((Class) it.next())) {      "+
				"      it.remove();    "+
				"    }  "+
 				"  }"+
				"}", 
				cc
			);
			// add new method
			cc.addMethod(method);
		}
		
		// The priority is set relative to PRIORITY_WEB rather than as an absolute value.
		CtMethod method = CtNewMethod.make(
			"public int priority() {  "+
			"  return PRIORITY_WEB - 777;"+
			"}",
			cc
		);
		// add new method
		cc.addMethod(method);
	}
	
	/**
	 * Only a field declared on this class itself counts. Inherited fields are not found.
	 */
	private boolean hasCache(CtClass cc) {
		try {
			cc.getDeclaredField("cache");
			return true;
		} catch( NotFoundException nfe) {
			return false;
		}
	}
	
}
