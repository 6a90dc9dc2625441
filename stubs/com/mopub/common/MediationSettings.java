// Stand-in for the MoPub SDK's MediationSettings: per-network settings passed to a rewarded video
// load. The project passes none.
package com.mopub.common;

public interface MediationSettings {
}
