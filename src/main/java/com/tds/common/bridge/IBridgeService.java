package com.tds.common.bridge;

/**
 * A service the engine bridge calls by the names in its BridgeService and BridgeMethod
 * annotations.
 */
public interface IBridgeService {
}
