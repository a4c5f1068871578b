/*
 * Credential data whose type depends on kind. Kind 2 selects the public-key type and needs a
 * non-empty, valid JSON value; any other kind selects the password type and needs a non-empty
 * value. The second constructor takes any type without checks.
 */
package unnamed;

import android.os.Bundle;

import org.json.JSONObject;

public final class CredentialData extends CredentialBase {

  public CredentialData(String value, Bundle extras, byte kind) {
    super(kind == 2
        ? "androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL"
        : "android.credentials.TYPE_PASSWORD_CREDENTIAL", extras);
    if (kind == 2) {
      if (value.length() != 0) {
        try {
          new JSONObject(value);
          return;
        } catch (Exception e) {
          // Not valid JSON; reported below.
        }
      }
      ErrorLog.fail("authenticationResponseJson must not be empty, and must be a valid JSON");
      // throw null ends the constructor abruptly, with a NullPointerException if the call above
      // returns.
      throw null;
    }
    if (value.length() <= 0) {
      ErrorLog.fail("password should not be empty");
      throw null;
    }
  }

  public CredentialData(String type, Bundle extras) {
    super(type, extras);
  }
}
