package push

/** app.defects.DefectMapper under the name the code imports. */
typealias DefectMapper = app.defects.DefectMapper
