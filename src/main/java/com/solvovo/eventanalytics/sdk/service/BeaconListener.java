/*
 * Gives the SDK's beacon callbacks a package-local type by extending g, adding no members of its
 * own.
 */
package com.solvovo.eventanalytics.sdk.service;

interface BeaconListener extends com.estimote.sdk.g
{

}
