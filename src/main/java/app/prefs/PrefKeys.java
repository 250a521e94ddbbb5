/*
 * Lists the preference keys that AppPrefs encrypts on write and decrypts on read.
 */
package app.prefs;

public final class PrefKeys {
	public static final String[] KEYS;
	static {
		KEYS = new String[]{"client_id", "secret_key", "3", "4"};
	}
}
