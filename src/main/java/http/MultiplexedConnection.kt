package http

import java.io.IOException

/**
 * A multiplexed (HTTP/2) connection as its keep-alive ping sees it (CarRepositoryCall's last kind):
 * the ping/pong counters, the frame writer and failing the connection.
 */
abstract class MultiplexedConnection {
    var pingsSent = 0L
    var pongsReceived = 0L
    abstract val writer: PingWriter

    abstract fun fail(e: IOException?)

    interface PingWriter {
        @Throws(IOException::class)
        fun ping(payload1: Int, payload2: Int, ack: Boolean)
    }
}
