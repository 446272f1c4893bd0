package provider

/** The fragment / arguments producer (app.puk.callbacks.FragmentArgumentsProvider) under the name the code imports. */
typealias FragmentProducer = app.puk.callbacks.FragmentArgumentsProvider
