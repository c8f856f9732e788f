// Stand-in for Google Mobile Ads (an ad service, not served here): the state of the started SDK.
package com.google.android.gms.ads.initialization;

/**
 * An empty class here; the SDK's is an interface reporting each adapter's status.
 */
public class InitializationStatus {
}
