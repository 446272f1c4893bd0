package app.commandrow

import app.commands.CarCommand

/** One command button of the dashboard: its label, the command it sends and whether it is enabled. */
class RowContent(@JvmField val label: CharSequence, @JvmField val command: CarCommand, @JvmField val enabled: Boolean = true)
