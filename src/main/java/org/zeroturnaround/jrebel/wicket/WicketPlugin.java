/*
 * Registers Javassist bytecode processors with the Rebel integration for Wicket classes, each
 * keyed by one or more fully qualified class names so that one processor covers the packages used
 * by different Wicket generations. preinit only registers the processors, and each one rewrites
 * its class when that class is processed. checkDependencies decides whether the plugin applies at
 * all, by probing the class resource source for a marker class of Wicket 1.2 or of Wicket 1.3 and
 * later. The remaining methods return fixed identification and description text.
 */
package org.zeroturnaround.jrebel.wicket;

import org.zeroturnaround.javarebel.ClassResourceSource;
import org.zeroturnaround.javarebel.Integration;
import org.zeroturnaround.javarebel.IntegrationFactory;
import org.zeroturnaround.javarebel.Plugin;
import org.zeroturnaround.jrebel.wicket.cbp.ApplicationCBP;
import org.zeroturnaround.jrebel.wicket.cbp.CachingResourceStreamLocatorCBP;
import org.zeroturnaround.jrebel.wicket.cbp.ClassMetaCacheCBP;
import org.zeroturnaround.jrebel.wicket.cbp.InjectorCBP;
import org.zeroturnaround.jrebel.wicket.cbp.LocalizerCBP;
import org.zeroturnaround.jrebel.wicket.cbp.ModificationWatcherCBP;
import org.zeroturnaround.jrebel.wicket.cbp.ResourceSettingsCBP;
import org.zeroturnaround.jrebel.wicket.cbp.SpringBeanLocatorCBP;

public class WicketPlugin implements Plugin {

	public static final String PRODUCT_PREFIX = "Wicket";

	/**
	 * Rebel extensions entry point.
	 */
	public WicketPlugin() {
	}

	/**
	 * Callback used to setup Rebel integration
	 */
	@Override
	public void preinit() {
		Integration integration = IntegrationFactory.getInstance();
		ClassLoader cl = WicketPlugin.class.getClassLoader();

		integration.addIntegrationProcessor(cl, "org.apache.wicket.injection.Injector",
			new InjectorCBP());

		integration.addIntegrationProcessor(cl, "org.apache.wicket.spring.SpringBeanLocator",
			new SpringBeanLocatorCBP());
		
		integration.addIntegrationProcessor(cl, "org.apache.wicket.util.collections.ClassMetaCache",
				new ClassMetaCacheCBP());

		// Four names share one processor: the settings class under the old wicket package, the
		// org.apache.wicket package, and the two locations of ResourceSettings.
		integration.addIntegrationProcessor(cl, new String[] { "wicket.settings.Settings",
				"org.apache.wicket.settings.Settings", "org.apache.wicket.settings.def.ResourceSettings",
				"org.apache.wicket.settings.ResourceSettings" }, new ResourceSettingsCBP());

		integration.addIntegrationProcessor(cl, "org.apache.wicket.util.watch.ModificationWatcher",
			new ModificationWatcherCBP());

		integration.addIntegrationProcessor(cl, "org.apache.wicket.Localizer", new LocalizerCBP());

		// The locator sits in a core package in some Wicket versions and in util in others, so
		// both names are registered.
		integration.addIntegrationProcessor(cl, new String[] {
				"org.apache.wicket.core.util.resource.locator.caching.CachingResourceStreamLocator",
				"org.apache.wicket.util.resource.locator.caching.CachingResourceStreamLocator" },
				new CachingResourceStreamLocatorCBP());
		
		// Both package names of Application are listed, matching the two generations that
		// checkDependencies accepts.
		integration.addIntegrationProcessor(cl, new String[] { "wicket.Application", "org.apache.wicket.Application" },
				new ApplicationCBP());
	}

	@Override
	public boolean checkDependencies(ClassLoader cl, ClassResourceSource crs) {
		// A non-null resource for either marker class counts as Wicket being present, and the 1.2
		// check runs first.
		return isWicket12(crs) || isWicket13OrNewer(crs);
	}

	@Override
	public String getAuthor() {
		return null;
	}

	@Override
	public String getDescription() {
		// Returned as a fragment of HTML list items rather than as plain text.
		return "<li>Automatically turns on Wicket's HTML template reloading.</li>"
				+ "<li>Tells Spring to try refreshing its context when Spring bean lookup operations fail.</li>"
				+ "<li>Listens for class reload events. When received, cleans Wicket's class metadata caches"
				+ " for the reloaded classes that cache the @SpringBean annotations, forcing Wicket to"
				+ " reload the metadata and enabling annotations to take effect.</li>"
				+ "<li>See the <a href=\"https://tutorials.example/wicket/\">JRebel+Wicket tutorial</a>."
				+ "</li>";
	}

	@Override
	public String getId() {
		return "wicket_plugin";
	}

	@Override
	public String getName() {
		return "Wicket plugin";
	}

	@Override
	public String getWebsite() {
		return null;
	}

	/**
	 * Only Wicket 1.2 uses the old wicket package prefix for RequestLogger.
	 */
	private boolean isWicket12(ClassResourceSource crs) {
		return crs.getClassResource("wicket.protocol.http.RequestLogger") != null;
	}

	private boolean isWicket13OrNewer(ClassResourceSource crs) {
		return crs.getClassResource("org.apache.wicket.protocol.http.WebApplication") != null;
	}

}
