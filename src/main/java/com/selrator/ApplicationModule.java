/*
 * Guice module that binds the interfaces injected elsewhere (API client, crash reporter, HTTP
 * helper, ad loader) to their concrete classes; the event bus is bound to a provider object
 * instead of a class.
 */
package com.selrator;

import com.google.inject.AbstractModule;
import com.squareup.otto.Bus;
import com.selrator.analytics.CrashReporter;
import com.selrator.analytics.CrittercismCrashReporter;
import com.selrator.api.Api;
import com.selrator.api.TgamApi;
import com.selrator.network.HttpRequestHelper;
import com.selrator.network.IHttpRequestHelper;
import com.selrator.providers.BusProvider;
import com.melmeza.adutils.AdLoader;
import com.melmeza.adutils.GoogleAdLoader;

public class ApplicationModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(Api.class).to(TgamApi.class);
        bind(CrashReporter.class).to(CrittercismCrashReporter.class);
        bind(IHttpRequestHelper.class).to(HttpRequestHelper.class);
        bind(AdLoader.class).to(GoogleAdLoader.class);
        // Bus instances are obtained from this BusProvider object rather than built by Guice from
        // a class.
        bind(Bus.class).toProvider(new BusProvider());
    }
}
