/*
 * Makes Firebase's RemoteMessage reachable as messaging.RemoteMessage.
 */
package messaging

typealias RemoteMessage = com.google.firebase.messaging.RemoteMessage
