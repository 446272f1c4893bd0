// Stand-in for the send-status enum of a library role merged into PushNotifier (kind 7); the
// library is not served here. Only the value PushNotifier uses.
package app.status

enum class SendStatus { UNKNOWN }
