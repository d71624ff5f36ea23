// Stand-in for the CSJ (Pangle) ad SDK: there is no ad network here. See README.md.
package com.bytedance.sdk.openadsdk;

/** Frees what a loaded ad holds. */
public interface MediationManager {
    void destroy();
}
