package com.lormebex.sdk.bridge;

/**
 * The type of an optional Facebook SDK bridge (com.lormebex.sdk.bridge.impl.FBLoginBridgeImpl).
 */
public interface FbLoginBridge {
}
