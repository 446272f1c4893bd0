package ble.command


/**
 * Command we are expecting response for
 */
class PendingCommand(
    val command: TypedCommand,
    val resultCallback: Function2<Boolean, Throwable?, Unit>?,
) {

    /**
     * Only the command is printed; the result callback never appears in logs.
     */
    override fun toString(): String {
        return "PendingCommand(command=$command)"
    }
}
