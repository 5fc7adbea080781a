// What Android's Gradle plugin generates for data binding (in no served artifact, see BUILD-NOTES 8.9):
// the component interface, with a getter per class of instance @BindingAdapter methods. The app has
// none, so it is empty.
package androidx.databinding;

public interface DataBindingComponent {
}
