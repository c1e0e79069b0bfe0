// Stand-in for the ironSource mediation SDK's error type (the ad service is not part of this project).
package com.ironsource.mediationsdk.logger;

/**
 * This has no code or message, unlike the SDK's error.
 */
public class IronSourceError
{
}
