/*
 * Declares a provider of two string credentials: a token and an access key.
 */
package security.credential;

public interface CredentialSource {
    String getToken();
    String getAccessKey();

}
