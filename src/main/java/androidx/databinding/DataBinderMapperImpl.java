/*
 * Lets DataBindingUtil, which looks up one mapper by name, find the app's layout bindings by
 * merging the app's mapper into it.
 */
package androidx.databinding;

/**
 * DataBindingUtil instantiates this class by name; the data-binding processor normally writes it.
 * It hands on to the app's mapper, com.ixlevik.air.DataBinderMapperImpl, and through that mapper's
 * dependencies to the library's own.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.ixlevik.air.DataBinderMapperImpl());
  }
}
