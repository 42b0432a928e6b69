package android.databinding;

/**
 * The component the data binding compiler generates for an app. The app's layouts bind only
 * through static binding adapters, so the component has no adapter getters.
 */
public interface DataBindingComponent {
}
