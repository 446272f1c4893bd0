/*
 * Wraps MapBuilderBase behind a mode fixed at construction, so one class either forwards each
 * builder call or answers it without touching base state.
 */
package security.credential;

import java.util.LinkedHashMap;

import builder.MapBuilderBase;

// mode 0 skips the base builder, any other mode delegates to it
public final class MapBuilder extends MapBuilderBase {
    private final void clearState() {
    }

    @Override
    public MapBuilderBase setTag(String str) {
        // In mode 0 the tag is dropped but this is still returned, so a chain keeps going.
        switch (this.mode) {
            case 0:
                break;
            default:
                super.setTag(str);
                break;
        }
        return this;
    }

    @Override
    public MapBuilderBase start() {
        // In mode 0, throw null raises a NullPointerException, as it does in setMessage and
        // setCode, so those three calls cannot be used in that mode.
        switch (this.mode) {
            case 0:
                throw null;
            default:
                super.start();
                return this;
        }
    }

    @Override
    public LinkedHashMap build()
    {
        switch (this.mode)
        {
            case 0:
                // Mode 0 returns a new empty map on every call, whatever was set before.
                return new LinkedHashMap();
            default:
                return super.build();
        }
    }

    @Override
    public MapBuilderBase setMessage(String str) {
        switch (this.mode) {
            case 0:
                throw null;
            default:
                super.setMessage(str);
                return this;
        }
    }

    @Override
    public MapBuilderBase setName(String str) {
        switch (this.mode) {
            case 0:
                break;
            default:
                super.setName(str);
                break;
        }
        return this;
    }

    @Override
    public MapBuilderBase setCode(int code) {
        switch (this.mode) {
            case 0:
                throw null;
            default:
                super.setCode(code);
                return this;
        }
    }

    @Override
    public void finish() {
        switch (this.mode)
        {
            case 0:
                break;
            default:
                super.finish();
        }
    }

    /**
     * Final, so the behaviour chosen in the constructor holds for the object's whole life.
     */
    public final int mode;

    public MapBuilder(int mode) {
        super();
        this.mode = mode;
    }
}
