// What Android's Gradle plugin generates for data binding (in no served artifact, see BUILD-NOTES 8.9):
// the mapper DataBindingUtil creates, merging the app's mapper. The app's mapper names the library's
// base adapters mapper in collectDependencies(), and addMapper adds that one too.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
	DataBinderMapperImpl() {
		addMapper(new br.com.cyverex.passenger.drivermachine.DataBinderMapperImpl());
	}
}
