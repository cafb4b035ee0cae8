package com.alterio.autoupdate;

/** The SDK's resource lookups by name (getStringId and the rest), for this package. */
public class ResourceUtil extends com.alterio.sdk.util.ResourceUtil {
}
