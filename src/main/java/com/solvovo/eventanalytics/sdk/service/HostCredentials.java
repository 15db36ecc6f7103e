package com.solvovo.eventanalytics.sdk.service;

/**
 * The two parts of a decrypted application id: the event secret and the analytics host.
 */
public class HostCredentials {

	private final String secretKey;
	private final String host;

	public HostCredentials(String secretKey, String host) {
		this.secretKey = secretKey;
		this.host = host;
	}

	public String getSecretKey() {
		return secretKey;
	}
}
