package com.calvodex.ads.fw.common.api;

/**
 * Constants of the API authentication types; the incident tools read none yet.
 */
public interface AuthenticationContants {
}
