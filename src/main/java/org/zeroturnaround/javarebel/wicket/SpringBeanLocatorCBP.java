package org.zeroturnaround.javarebel.wicket;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.CtNewMethod;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Instruments the <code>org.apache.wicket.spring.SpringBeanLocator</code> class to invoke the
 * <code>ApplicationContext.refresh()</code> method if a <code>SpringBean</code> is not present.
 * By calling the <code>ApplicationContext.refresh()</code> method the Spring context can be forced
 * to reload bean definitions.
 * 
 *  
 * For full method description look at the source code.
 * <li><code>private void refreshApplicationContext()</code></li>
 * <li><code>public boolean isSingletonBean()</code></li>
 * <li><code>public Object locateProxyTarget()</code></li>
 * <p/>
 */
public class SpringBeanLocatorCBP extends JavassistClassBytecodeProcessor{

	public void process(ClassPool cp, ClassLoader cl, CtClass cc) throws Exception {
		//static value with the method name used in the compiled methods
		final String REFRESH_METHOD = "refreshApplicationContext";
		
		// import the required classes
		cp.importPackage("org.springframework.context");
		// These imports let the generated source name ApplicationContext and
		// AbstractRefreshableApplicationContext unqualified.
		cp.importPackage("org.springframework.context.support");
		
		CtMethod method;
		// create method
		method = CtNewMethod.make(
			"private void "+REFRESH_METHOD+"() {  "+
			"  ApplicationContext context = getSpringContext();  "+
			"  if (context instanceof AbstractRefreshableApplicationContext)"+
			"    ((AbstractRefreshableApplicationContext) context).refresh();"+
			"}", 
			cc
		);
		// add new method
		cc.addMethod(method);		
		
		// getDeclaredMethod throws NotFoundException if the Wicket class lacks this method. The
		// generated body refreshes once on any exception and retries once, and a second failure
		// propagates. After the first success the answer stays cached in singletonCache.
		method = cc.getDeclaredMethod("isSingletonBean");
		method.setBody(
			"{  if (singletonCache == null) {    "+
			"  try {      "+
			"    singletonCache = Boolean.valueOf(getSpringContext().isSingleton(getBeanName()));    "+
			"  } catch (Exception e) {      "+
			"    "+REFRESH_METHOD+"();      "+
			"    singletonCache = Boolean.valueOf(getSpringContext().isSingleton(getBeanName()));"+
			"  }   "+
			"}  "+
			"return singletonCache.booleanValue();"+
			"}"
		);
				
		// A non-empty beanName means a lookup by name. Otherwise the lookup is by type. Each path
		// gets one retry after a refresh. The same context object is reused, since refresh works
		// in place.
		method = cc.getDeclaredMethod("locateProxyTarget");
		method.setBody(
			"{  ApplicationContext context = getSpringContext();  "+
			"  if (beanName != null && beanName.length() > 0) {"+
			"    try {"+
			"      return lookupSpringBean(context, beanName, getBeanType());"+
			"    } catch (Exception e) {"+
			"      "+REFRESH_METHOD+"();"+
			"      return lookupSpringBean(context, beanName, getBeanType());"+
			"    }"+
			"  }  "+
			"  try {"+
			"    return lookupSpringBean(context, getBeanType());"+
			"  } catch (Exception e) {"+
			"    "+REFRESH_METHOD+"();"+
			"    return lookupSpringBean(context, getBeanType());"+
			"  }"+
			"}"
		);
	}
}
