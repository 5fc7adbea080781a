// Host of the app here: Robolectric records a bindService among the started services, so AppHost
// would start the service. On Android a bind only connects to the service (it starts none without
// BIND_AUTO_CREATE, which the app never asks for). This keeps the intents the app binds with, for
// AppHost to leave out of the services it starts.
package host;

import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ContextImplDoHost extends ShadowContextImpl {

	/** Intents passed to bindService that AppHost has not yet seen among the started services. */
	static final Set<Intent> ligacoes = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

	@Override
	@Implementation
	protected boolean bindService(Intent intent, ServiceConnection conexao, int flags) {
		ligacoes.add(intent);
		return super.bindService(intent, conexao, flags);
	}
}
