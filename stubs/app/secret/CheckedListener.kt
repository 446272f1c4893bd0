// Stand-in for Tink's SecretBytes holder (Tink is not served here): holds the key bytes.
package app.secret

class CheckedListener(val bytes: Any?)
