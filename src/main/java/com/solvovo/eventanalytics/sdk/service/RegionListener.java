/*
 * Gives the SDK's region callbacks a package-local type by extending h, adding no members.
 */
package com.solvovo.eventanalytics.sdk.service;

interface RegionListener extends com.estimote.sdk.h
{

}
