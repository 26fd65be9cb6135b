package androidx.databinding;

/** Normally written by the data-binding processor (it lists the app's binding adapters); the app has none. */
public interface DataBindingComponent {}
