package app.commandrow

import app.commands.CarCommand

/** One command button of the dashboard: its label, the command it sends and whether it is enabled. */
class RowContent(val label: CharSequence, val command: CarCommand, val enabled: Boolean = true)
