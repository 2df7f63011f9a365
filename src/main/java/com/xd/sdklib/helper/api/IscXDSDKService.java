package com.xd.sdklib.helper.api;

/**
 * The platform's service that XDCore registers with IscServiceManager; no module here calls it yet.
 */
public class IscXDSDKService {
}
