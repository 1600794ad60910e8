package com.ironsource.mediationsdk.logger;

/**
 * Stand-in for IronSource's error: the stand-in SDK's only error is that no video is available.
 */
public class IronSourceError {
}
