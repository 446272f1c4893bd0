package A0

/** The screens' view-model parameter producer under the name the code imports. */
typealias LazyFactory = app.puk.callbacks.LazyFactory
