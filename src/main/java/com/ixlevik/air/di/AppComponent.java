/*
 * Declares a component that injects a UhooApp and is built from that application instance.
 */
package com.ixlevik.air.di;

import com.ixlevik.air.app.core.UhooApp;

public interface AppComponent {
    
    void inject(UhooApp app);

    interface Builder {
        Builder application(UhooApp application);
        AppComponent build();
    }



}
