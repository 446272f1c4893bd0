package androidx.databinding;

/**
 * The mapper DataBindingUtil looks up: it merges the app module's own mapper
 * (com.prirotor.app.DataBinderMapperImpl), which maps each layout to its binding class.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.prirotor.app.DataBinderMapperImpl());
    }
}
