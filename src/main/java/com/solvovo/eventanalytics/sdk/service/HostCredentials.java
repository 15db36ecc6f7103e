/*
 * An immutable holder with a single final field, fixed at construction. getSecretKey returns that
 * same reference, which is null if null was passed in.
 */
package com.solvovo.eventanalytics.sdk.service;

/**
 * The two parts of a decrypted application id: the event secret and the analytics host. The host
 * is kept by parseHostCredentials as keyHost; only the secret is read from here.
 */
public class HostCredentials {

	private final String secretKey;

	public HostCredentials(String secretKey, String host) {
		this.secretKey = secretKey;
	}

	public String getSecretKey() {
		return secretKey;
	}
}
