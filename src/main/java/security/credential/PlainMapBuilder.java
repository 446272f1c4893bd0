/*
 * Adds nothing to MapBuilderBase, so every call runs the base behaviour.
 */
package security.credential;

import builder.MapBuilderBase;

public final class PlainMapBuilder extends MapBuilderBase {
}
