/*
 * Checks StatusSolicitacaoEnum.isSolicitacaoAtiva against ride statuses saved through
 * SolicitacaoSetupObj: false with no ride saved, then true only for P, D, R, G, A, E and S among
 * the eleven codes tried.
 */
package br.com.cyverex.passenger.drivermachine.obj.enumerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import br.com.cyverex.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;

@RunWith(RobolectricTestRunner.class)
public class StatusSolicitacaoEnumTest {

	@Test
	public void solicitacaoAtivaPeloStatusSalvo() {
		Application app = RuntimeEnvironment.getApplication();
		assertFalse("sem corrida", StatusSolicitacaoEnum.isSolicitacaoAtiva(app));
		// ativas: P D R G A E S; liberação, finalizada, não atendida e cancelada não
		for (String status : "P D R G A E S L F N C".split(" ")) {
			SolicitacaoSetupObj setup = SolicitacaoSetupObj.carregar(app);
			setup.setSolicitacao(new Gson().fromJson("{\"statusSolicitacao\":{\"status\":\"" + status + "\"}}", DetalhesCorridaClienteObj.DetalhesCorridaJson.class));
			setup.salvar(app);
			// Clearing the cached singleton makes the next read come from storage, so the check
			// sees what was saved and not the object still in memory.
			ReflectionHelpers.setStaticField(SolicitacaoSetupObj.class, "instance", null);
			assertEquals(status, "PDRGAES".contains(status), StatusSolicitacaoEnum.isSolicitacaoAtiva(app));
		}
	}
}
