/*
 * Supplies one shared Otto Bus to Guice; every get() returns the same static instance. Its post
 * reports any Throwable raised while dispatching to Crittercism, so the poster never sees it.
 */
package com.selrator.providers;

import com.crittercism.app.Crittercism;
import com.google.inject.Provider;
import com.squareup.otto.Bus;

public class BusProvider implements Provider<Bus> {

    private static Bus instance = new TgamBus();

    @Override
    public Bus get() {
        return instance;
    }

    private static class TgamBus extends Bus {

        @Override
        public void post(Object event) {
            try {

                super.post(event);

            } catch (Throwable e) {
                Crittercism.logHandledException(e);
            }

        }

    }

}
