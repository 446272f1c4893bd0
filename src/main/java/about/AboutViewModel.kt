package about

/** The about screen's view model (list.ListViewModel) under the name the screen imports. */
typealias AboutViewModel = list.ListViewModel
