package org.zeroturnaround.javarebel.wicket;

import org.zeroturnaround.javarebel.ClassResourceSource;
import org.zeroturnaround.javarebel.Integration;
import org.zeroturnaround.javarebel.IntegrationFactory;
import org.zeroturnaround.javarebel.Plugin;

/**
 * A plugin fixing the JRebel classloading for Wicket applications using the
 * SpringBean mechanism.
 * 
 * The plugin works by adding an onClassEvent method to the org.apache.wicket.injection.Injector
 * class. If the JRebel classloader has reloaded a class, the Injector flushes its cached
 * entries for the changed class hierarchy, which may cause a Wicket ClassMetaCache flush.
 * 
 * The <code>SpringBeanLocator</code> bytecode processor is instrumented to handle
 * exceptions thrown while looking up a SpringBean. After catching the exception the
 * context will be refreshed and another attempt to find the SpringBean will occur.
 */
public class WicketPlugin implements Plugin {

	public void preinit() {
		// add the bytecode processors
		Integration integration = IntegrationFactory.getInstance();

        // cl is the loader that defined the plugin. All four processors are registered against it.
        ClassLoader cl = WicketPlugin.class.getClassLoader();
		
		// BCP for org.apache.wicket.injection.Injector
		integration.addIntegrationProcessor(
		    cl,
			"org.apache.wicket.injection.Injector",
			new InjectorCBP()
		);
		
		// BCP for org.apache.wicket.injection.web.InjectorHolder
		integration.addIntegrationProcessor(
		    cl,
			"org.apache.wicket.injection.web.InjectorHolder",
			new InjectorHolderCBP()
		);
		
		// BCP for org.apache.wicket.spring.SpringBeanLocator
		integration.addIntegrationProcessor(
				cl,
				"org.apache.wicket.spring.SpringBeanLocator",
				new SpringBeanLocatorCBP()
		);
		
		// BCP for org.apache.wicket.util.collections.ClassMetaCache
		integration.addIntegrationProcessor(
				cl,
				"org.apache.wicket.util.collections.ClassMetaCache", 
				new ClassMetaCacheCBP()
		);				
	}

	public boolean checkDependencies(ClassLoader cl, ClassResourceSource crs) {
        // The plugin is active only when the Wicket Injector class can be found as a resource.
        return crs.getClassResource("org.apache.wicket.injection.Injector") != null;
	}

	public String getAuthor() {
		return null;
	}

	public String getDescription() {
		return "Reinjects @SpringBean dependencies.";
	}
	public String getId() {
		return "wicket_plugin";
	}
	public String getName() {
		return "Wicket Plugin";
	}
	public String getWebsite() {
		return null;
	}
}
