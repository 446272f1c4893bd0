package links

/** app.damage.DamageLink under the name the code imports. */
typealias DefectLinkResponse = app.damage.DamageLink
