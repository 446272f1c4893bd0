/*
 * For kind 0, stores a non-null incoming string as the email text. Other kinds submit login once
 * the stored text is exactly six characters long.
 */
package app.puk.callbacks

import app.observable.value

class PukInputListener(
    private val viewModel: AuthViewModel,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> (value as String?)?.let { viewModel.emailText.value = it }
            else -> {
                val currentEmail = viewModel.emailText.value
                // Example: "12345" does nothing and "123456" submits. A null or empty value never
                // reaches the length test.
                if (!currentEmail.isNullOrEmpty() && currentEmail.length == 6) {
                    viewModel.submitLogin()
                }
            }
        }
    }
}
