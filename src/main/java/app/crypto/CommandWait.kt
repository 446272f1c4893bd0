package app.crypto

/** What a BLE command waits for once written: the box's ack, or the handshake response. */
enum class CommandWait { ACK, HANDSHAKE }
