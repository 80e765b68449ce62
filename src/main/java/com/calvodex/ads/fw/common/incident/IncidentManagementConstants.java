package com.calvodex.ads.fw.common.incident;

/**
 * Constants of the incident management tools; the tools read none yet.
 */
public interface IncidentManagementConstants {
}
