package org.zeroturnaround.javarebel.wicket;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.CtNewMethod;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Bytecode processor for <code>org.apache.wicket.util.collections.ClassMetaCache</code>. Adds additional
 * interface <code>JrClassMetaCache</code> with additional method <code>flushHierarchy()</code> method handling
 * the actual flushing of the cached entries.
 */
public class ClassMetaCacheCBP extends JavassistClassBytecodeProcessor {
	
	public void process(ClassPool cp, ClassLoader cl, CtClass cc) throws Exception {
		// add interface
		CtClass iface = cp.get(JrClassMetaCache.class.getName());
		cc.addInterface(iface);
		
		StringBuffer sb = new StringBuffer();
		// Javassist compiles this source against the target class, so it can name that class's own
		// cache field. A class without such a field fails here. JrWicketUtil is written fully
		// qualified because no package is imported.
		sb.append("public void flushHierarchy(Class clazz) {  ").
		append(JrWicketUtil.class.getName()).
		append(".flushHierarchy(cache, clazz);").
		append("}");
		
		// create method
		CtMethod method = CtNewMethod.make(sb.toString(), cc);
		// add new method
		cc.addMethod(method);		
	}
	
}
