package provider

/** The screens' view-model resolver (app.puk.callbacks.ViewModelCreator) under the name the code imports. */
typealias ViewModelInitializer = app.puk.callbacks.ViewModelCreator
