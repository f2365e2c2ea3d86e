/*
 * Fills lookup tables that describe, by fully qualified name, which classes take part in injection
 * and which of their fields and constructors carry each annotation. Each fill method receives a
 * collection owned by the caller and adds fixed string entries to it, without keeping any state of
 * its own. The field and constructor methods share one two-level layout: the outer key is an
 * annotation class name, the inner key is a class name, and the value is a set of member names or
 * signatures. No method reads another's output, so they can be called in any order.
 */
import com.google.inject.AnnotationDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import roboguice.fragment.FragmentUtil;

/**
 * Holds no fields and builds every entry from literals on each call, so a second call leaves the
 * same content: the per-class puts overwrite, and the flat sets ignore duplicate adds.
 */
public class AnnotationDatabaseImpl extends AnnotationDatabase {

	/**
	 * Works in two sections, Inject fields and then InjectView fields. Each section takes the
	 * per-annotation map for its annotation, creating it if needed, then puts one fresh name set
	 * per class. A put replaces, and does not merge with, any set already stored for that class
	 * under that annotation. For example, if the caller's Inject map held BaseActivity -> {"x"},
	 * after the call it holds {"bus", "api"}.
	 */
	@Override public void fillAnnotationClassesAndFieldsNames(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToFieldSet) {
		String annotationClassName;
		Map<String, Set<String>> mapClassWithInjectionNameToFieldSet;
		Set<String> fieldNames;
		// The same variable is reused as the key for the get-or-create step below and is
		// reassigned for the second section.
		annotationClassName = "com.google.inject.Inject";
		mapClassWithInjectionNameToFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(annotationClassName);
		// Get-or-create rather than an unconditional put, so entries already in the caller's map
		// for other classes under this annotation survive. A blind put of a new map would drop
		// them.
		if (mapClassWithInjectionNameToFieldSet == null) {
			mapClassWithInjectionNameToFieldSet = new HashMap<String, Set<String>>();
			mapAnnotationToMapClassWithInjectionNameToFieldSet.put(annotationClassName, mapClassWithInjectionNameToFieldSet);
		}
		// Each class gets its own new HashSet. Clearing and refilling one shared set would also
		// change the sets already stored for earlier classes, because the map holds references to
		// them.
		fieldNames = new HashSet<String>();
		fieldNames.add("bus");
		fieldNames.add("api");
		fieldNames.add("adLoader");
		// Inner keys are fully qualified class names. The set holds bare field names with no type
		// or owner prefix.
		mapClassWithInjectionNameToFieldSet.put("com.selrator.views.articles.BaseArticleView", fieldNames);
		fieldNames = new HashSet<String>();
		fieldNames.add("api");
		mapClassWithInjectionNameToFieldSet.put("com.selrator.notifications.IntentReceiver", fieldNames);
		fieldNames = new HashSet<String>();
		fieldNames.add("bus");
		mapClassWithInjectionNameToFieldSet.put("com.selrator.views.VideoControllerView", fieldNames);
		fieldNames = new HashSet<String>();
		fieldNames.add("api");
		mapClassWithInjectionNameToFieldSet.put("com.selrator.widget.ShortWidgetService", fieldNames);
		fieldNames = new HashSet<String>();
		fieldNames.add("bus");
		mapClassWithInjectionNameToFieldSet.put("com.selrator.views.ArticleContainerView", fieldNames);
		fieldNames = new HashSet<String>();
		fieldNames.add("api");
		mapClassWithInjectionNameToFieldSet.put("com.selrator.widget.WidgetListService", fieldNames);
		fieldNames = new HashSet<String>();
		fieldNames.add("crashReporter");
		fieldNames.add("adLoader");
		mapClassWithInjectionNameToFieldSet.put("com.selrator.activities.SplashActivity", fieldNames);
		fieldNames = new HashSet<String>();
		fieldNames.add("api");
		mapClassWithInjectionNameToFieldSet.put("com.selrator.views.ActivationGrowl", fieldNames);
		fieldNames = new HashSet<String>();
		fieldNames.add("adLoader");
		mapClassWithInjectionNameToFieldSet.put("com.selrator.views.VideoAdControllerView", fieldNames);
		fieldNames = new HashSet<String>();
		fieldNames.add("bus");
		fieldNames.add("api");
		mapClassWithInjectionNameToFieldSet.put("com.selrator.activities.SearchHandler", fieldNames);
		fieldNames = new HashSet<String>();
		fieldNames.add("bus");
		fieldNames.add("api");
		mapClassWithInjectionNameToFieldSet.put("com.selrator.activities.BaseActivity", fieldNames);
		fieldNames = new HashSet<String>();
		fieldNames.add("bus");
		fieldNames.add("api");
		mapClassWithInjectionNameToFieldSet.put("com.selrator.fragments.BaseFragment", fieldNames);
		fieldNames = new HashSet<String>();
		fieldNames.add("bus");
		mapClassWithInjectionNameToFieldSet.put("com.selrator.views.SectionFrontView", fieldNames);
		fieldNames = new HashSet<String>();
		fieldNames.add("adLoader");
		mapClassWithInjectionNameToFieldSet.put("com.selrator.activities.InterstitialAdActivity", fieldNames);
		fieldNames = new HashSet<String>();
		fieldNames.add("bus");
		fieldNames.add("api");
		// SettingsActivity also appears under InjectView below. The two annotations keep separate
		// inner maps, so its sets under each annotation do not overwrite each other.
		mapClassWithInjectionNameToFieldSet.put("com.selrator.activities.SettingsActivity", fieldNames);
		fieldNames = new HashSet<String>();
		fieldNames.add("bus");
		mapClassWithInjectionNameToFieldSet.put("com.selrator.adapters.SectionPageAdapter", fieldNames);
		fieldNames = new HashSet<String>();
		fieldNames.add("bus");
		fieldNames.add("api");
		mapClassWithInjectionNameToFieldSet.put("com.selrator.views.RelatedArticleView", fieldNames);
		fieldNames = new HashSet<String>();
		fieldNames.add("bus");
		mapClassWithInjectionNameToFieldSet.put("com.selrator.views.SectionFrontScrollView", fieldNames);
		fieldNames = new HashSet<String>();
		fieldNames.add("bus");
		fieldNames.add("adLoader");
		mapClassWithInjectionNameToFieldSet.put("com.selrator.views.SectionAdContainer", fieldNames);
		fieldNames = new HashSet<String>();
		fieldNames.add("httpRequestHelper");
		mapClassWithInjectionNameToFieldSet.put("com.selrator.api.requests.ApiRequest", fieldNames);
		fieldNames = new HashSet<String>();
		fieldNames.add("bus");
		mapClassWithInjectionNameToFieldSet.put("com.selrator.adapters.ExpandedArticlesAdapter", fieldNames);
		fieldNames = new HashSet<String>();
		fieldNames.add("api");
		mapClassWithInjectionNameToFieldSet.put("com.selrator.utils.VerifyAccountHandler", fieldNames);
		fieldNames = new HashSet<String>();
		fieldNames.add("api");
		mapClassWithInjectionNameToFieldSet.put("com.selrator.activities.VideoPlayerActivity", fieldNames);
		// Second section: the outer map gets a separate inner map keyed by the InjectView
		// annotation name, using the same get-or-create step as the Inject section.
		annotationClassName = "roboguice.inject.InjectView";
		Map<String, Set<String>> mapInjectViewClassToFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(annotationClassName);
		if (mapInjectViewClassToFieldSet == null) {
			mapInjectViewClassToFieldSet = new HashMap<String, Set<String>>();
			mapAnnotationToMapClassWithInjectionNameToFieldSet.put(annotationClassName, mapInjectViewClassToFieldSet);
		}
		fieldNames = new HashSet<String>();
		fieldNames.add("textSizeSeekBar");
		fieldNames.add("deleteButton");
		fieldNames.add("emailView");
		fieldNames.add("exampleText");
		fieldNames.add("postalCodeView");
		fieldNames.add("countryView");
		fieldNames.add("userInfoView");
		fieldNames.add("lastNameView");
		fieldNames.add("notificationCB");
		fieldNames.add("analyticsCB");
		fieldNames.add("firstNameView");
		fieldNames.add("updateButton");
		fieldNames.add("aboutText");
		// Thirteen view field names for this class. Its Inject entries stay in the other inner
		// map, so this put does not touch them.
		mapInjectViewClassToFieldSet.put("com.selrator.activities.SettingsActivity", fieldNames);
		fieldNames = new HashSet<String>();
		fieldNames.add("activationGrowl");
		fieldNames.add("viewPager");
		mapInjectViewClassToFieldSet.put("com.selrator.activities.SectionsActivity", fieldNames);
		fieldNames = new HashSet<String>();
		fieldNames.add("articlesListView");
		mapInjectViewClassToFieldSet.put("com.selrator.fragments.CollapsedArticlesFragment", fieldNames);
		fieldNames = new HashSet<String>();
		fieldNames.add("adViewContainer");
		fieldNames.add("sectionVerticalViewPager");
		fieldNames.add("progressBar");
		fieldNames.add("adMessageContainer");
		mapInjectViewClassToFieldSet.put("com.selrator.fragments.SectionFragment", fieldNames);
		fieldNames = new HashSet<String>();
		fieldNames.add("articlesPager");
		fieldNames.add("pagingIndicator");
		mapInjectViewClassToFieldSet.put("com.selrator.fragments.ExpandedArticlesFragment", fieldNames);
		fieldNames = new HashSet<String>();
		fieldNames.add("submitButton");
		fieldNames.add("emailView");
		fieldNames.add("marketingPagerContainer");
		fieldNames.add("countriesSpinner");
		fieldNames.add("postalCodeView");
		fieldNames.add("addressMessage");
		fieldNames.add("firstNameView");
		fieldNames.add("marketingPlaceholder");
		fieldNames.add("marketingPagerIndicator");
		fieldNames.add("marketingPager");
		fieldNames.add("lastNameView");
		mapInjectViewClassToFieldSet.put("com.selrator.activities.OnboardingActivity", fieldNames);
		fieldNames = new HashSet<String>();
		fieldNames.add("closeView");
		fieldNames.add("captionView");
		fieldNames.add("imageView");
		fieldNames.add("copyrightView");
		mapInjectViewClassToFieldSet.put("com.selrator.activities.SpotLightActivity", fieldNames);
		fieldNames = new HashSet<String>();
		fieldNames.add("progressBar");
		mapInjectViewClassToFieldSet.put("com.selrator.activities.SimpleBaseActivity", fieldNames);
	}

	/**
	 * Adds nothing, so the caller's map gets no annotation key from this method, and a HashMap
	 * lookup for any annotation here returns null.
	 */
	@Override public void fillAnnotationClassesAndMethods(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToMethodsSet) {
	}

	/**
	 * Uses the same get-or-create layout as the field method, but each set holds encoded
	 * constructor signatures instead of field names. There is a single Inject entry, and no
	 * InjectView section.
	 */
	@Override public void fillAnnotationClassesAndConstructors(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToConstructorsSet) {
		String annotationClassName;
		Map<String, Set<String>> mapClassWithInjectionNameToConstructorSet;
		Set<String> constructorSet;
		annotationClassName = "com.google.inject.Inject";
		mapClassWithInjectionNameToConstructorSet = mapAnnotationToMapClassWithInjectionNameToConstructorsSet.get(annotationClassName);
		if (mapClassWithInjectionNameToConstructorSet == null) {
			mapClassWithInjectionNameToConstructorSet = new HashMap<String, Set<String>>();
			mapAnnotationToMapClassWithInjectionNameToConstructorsSet.put(annotationClassName, mapClassWithInjectionNameToConstructorSet);
		}
		constructorSet = new HashSet<String>();
		// The signature string is the "<init>" marker followed by parameter type names, each fully
		// qualified and separated by colons. This entry lists Context and then Class. Both of
		// these type names also appear in the bindable-class set filled below.
		constructorSet.add("<init>:android.content.Context:java.lang.Class");
		mapClassWithInjectionNameToConstructorSet.put("com.selrator.api.dao.DataAccessObject", constructorSet);
	}

	/**
	 * Fills a flat set that is exactly the union of every class key used in the field and
	 * constructor tables above. That is 23 classes with Inject fields, 7 further classes with only
	 * InjectView fields, and DataAccessObject for its constructor, giving 31 adds. A class added
	 * to any of those tables needs a matching add here to keep the union complete.
	 */
	@Override public void fillClassesContainingInjectionPointSet(HashSet<String> classesContainingInjectionPointsSet) {
		// Adding to a HashSet is duplicate-safe, so listing a class that the caller's set already
		// contains changes nothing.
		classesContainingInjectionPointsSet.add("com.selrator.notifications.IntentReceiver");
		classesContainingInjectionPointsSet.add("com.selrator.widget.ShortWidgetService");
		classesContainingInjectionPointsSet.add("com.selrator.widget.WidgetListService");
		classesContainingInjectionPointsSet.add("com.selrator.api.dao.DataAccessObject");
		classesContainingInjectionPointsSet.add("com.selrator.activities.SearchHandler");
		classesContainingInjectionPointsSet.add("com.selrator.activities.BaseActivity");
		classesContainingInjectionPointsSet.add("com.selrator.views.SectionFrontView");
		classesContainingInjectionPointsSet.add("com.selrator.activities.InterstitialAdActivity");
		classesContainingInjectionPointsSet.add("com.selrator.activities.SettingsActivity");
		classesContainingInjectionPointsSet.add("com.selrator.fragments.CollapsedArticlesFragment");
		classesContainingInjectionPointsSet.add("com.selrator.views.RelatedArticleView");
		classesContainingInjectionPointsSet.add("com.selrator.api.requests.ApiRequest");
		classesContainingInjectionPointsSet.add("com.selrator.activities.OnboardingActivity");
		classesContainingInjectionPointsSet.add("com.selrator.adapters.ExpandedArticlesAdapter");
		classesContainingInjectionPointsSet.add("com.selrator.utils.VerifyAccountHandler");
		classesContainingInjectionPointsSet.add("com.selrator.views.articles.BaseArticleView");
		classesContainingInjectionPointsSet.add("com.selrator.fragments.SectionFragment");
		classesContainingInjectionPointsSet.add("com.selrator.views.VideoControllerView");
		classesContainingInjectionPointsSet.add("com.selrator.fragments.ExpandedArticlesFragment");
		classesContainingInjectionPointsSet.add("com.selrator.views.ArticleContainerView");
		classesContainingInjectionPointsSet.add("com.selrator.activities.SplashActivity");
		classesContainingInjectionPointsSet.add("com.selrator.views.ActivationGrowl");
		classesContainingInjectionPointsSet.add("com.selrator.views.VideoAdControllerView");
		classesContainingInjectionPointsSet.add("com.selrator.activities.SpotLightActivity");
		classesContainingInjectionPointsSet.add("com.selrator.activities.SimpleBaseActivity");
		classesContainingInjectionPointsSet.add("com.selrator.fragments.BaseFragment");
		classesContainingInjectionPointsSet.add("com.selrator.adapters.SectionPageAdapter");
		classesContainingInjectionPointsSet.add("com.selrator.activities.SectionsActivity");
		classesContainingInjectionPointsSet.add("com.selrator.views.SectionFrontScrollView");
		classesContainingInjectionPointsSet.add("com.selrator.views.SectionAdContainer");
		classesContainingInjectionPointsSet.add("com.selrator.activities.VideoPlayerActivity");
	}

	/**
	 * Fills a flat set of type names. The set includes view and widget types, service types such
	 * as Bus, and the constructor parameter types Context and Class. A class can appear both here
	 * and as an injection-point class; ActivationGrowl and SectionAdContainer are examples.
	 */
	@Override public void fillBindableClasses(HashSet<String> injectedClasses) {
		injectedClasses.add("android.content.Context");
		injectedClasses.add("com.selrator.analytics.CrashReporter");
		injectedClasses.add("com.selrator.views.CustomTextView");
		injectedClasses.add("android.widget.LinearLayout");
		injectedClasses.add("android.widget.Switch");
		injectedClasses.add("com.melmeza.adutils.AdLoader");
		injectedClasses.add("android.widget.ProgressBar");
		injectedClasses.add("com.squareup.otto.Bus");
		injectedClasses.add("android.widget.ImageView");
		injectedClasses.add("android.support.v4.view.ViewPager");
		injectedClasses.add("com.selrator.api.Api");
		injectedClasses.add("com.melmeza.views.AdMessageContainer");
		injectedClasses.add("android.widget.SeekBar");
		injectedClasses.add("android.view.View");
		injectedClasses.add("com.selrator.network.IHttpRequestHelper");
		injectedClasses.add("com.viewpagerindicator.CirclePageIndicator");
		injectedClasses.add("com.selrator.views.VerticalViewPager");
		injectedClasses.add("com.selrator.views.ActivationGrowl");
		injectedClasses.add("android.view.ViewGroup");
		injectedClasses.add("android.widget.Spinner");
		injectedClasses.add("com.selrator.views.SectionViewPager");
		injectedClasses.add("android.widget.TextView");
		injectedClasses.add("com.selrator.views.SectionAdContainer");
		injectedClasses.add("com.selrator.views.SectionVerticalViewPager");
		// Matches the second parameter type in the DataAccessObject constructor signature.
		injectedClasses.add("java.lang.Class");
		injectedClasses.add("android.widget.ListView");
		injectedClasses.add("com.selrator.views.CustomEditText");
		// Each fragment-manager type is added only when its matching FragmentUtil flag is true.
		// Both, one, or neither may be added, and the result is decided at call time from the
		// flags' current values rather than fixed like the literals above.
		if (FragmentUtil.hasNative) {
			injectedClasses.add("android.app.FragmentManager");
		}
		if (FragmentUtil.hasSupport) {
			injectedClasses.add("android.support.v4.app.FragmentManager");
		}
	}
	
}
