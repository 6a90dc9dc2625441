// Stand-in for the MoPub SDK's LifecycleListener: what an adapter (BaseAd) may give its host to
// hear the activity's lifecycle. The project's adapters give none, so it has no methods here.
package com.mopub.common;

public interface LifecycleListener {
}
