package parameters

/** The screens' view-model parameter producer (kind 4 help, 7 inspection) under the name they import. */
typealias ViewModelParameters = app.carinfo.DashboardSwitchFunction
