/*
 * Enumerates the login methods, and equals(AuthType) compares by identity.
 */
package com.cydavan.modules.login;

public enum AuthType {
	NONE, GUEST, FACEBOOK, GOOGLE, EMAIL;

	@Override
	public String toString() {
		return super.toString();
	}

	public boolean equals( AuthType other ) {
		return (this == other);
	}
}
