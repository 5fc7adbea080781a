/*
 * Maps layout resource IDs and root view tags to the matching binding class for six layouts.
 * getDataBinder first turns the resource ID into a small local constant through
 * INTERNAL_LAYOUT_ID_LOOKUP, then checks the root view's tag before building the binding.
 * getLayoutId goes the other way, from tag to resource ID, and convertBrIdToString turns BR
 * constants back into names. All tables are static and filled once, so both directions must list
 * the same layouts and tags.
 */
package br.com.cyverex.passenger.drivermachine;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import br.com.cyverex.passenger.drivermachine.databinding.ActivityDeletarContaBindingImpl;
import br.com.cyverex.passenger.drivermachine.databinding.ActivityDeletarContaRespostaBindingImpl;
import br.com.cyverex.passenger.drivermachine.databinding.AlterarPercursoActivityBindingImpl;
import br.com.cyverex.passenger.drivermachine.databinding.AlterarPercursoEnderecoRowBindingImpl;
import br.com.cyverex.passenger.drivermachine.databinding.DetalhesCorridaEnderecoRowBindingImpl;
import br.com.cyverex.passenger.drivermachine.databinding.DetalhesCorridaFragmentBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local constants start at 1 because SparseIntArray.get returns 0 for a missing key, which
   * getDataBinder reads as an unmapped layout.
   */
  private static final int LAYOUT_ACTIVITYDELETARCONTA = 1;

  private static final int LAYOUT_ACTIVITYDELETARCONTARESPOSTA = 2;

  private static final int LAYOUT_ALTERARPERCURSOACTIVITY = 3;

  private static final int LAYOUT_ALTERARPERCURSOENDERECOROW = 4;

  private static final int LAYOUT_DETALHESCORRIDAENDERECOROW = 5;

  private static final int LAYOUT_DETALHESCORRIDAFRAGMENT = 6;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_deletar_conta, LAYOUT_ACTIVITYDELETARCONTA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_deletar_conta_resposta, LAYOUT_ACTIVITYDELETARCONTARESPOSTA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.alterar_percurso_activity, LAYOUT_ALTERARPERCURSOACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.alterar_percurso_endereco_row, LAYOUT_ALTERARPERCURSOENDERECOROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.detalhes_corrida_endereco_row, LAYOUT_DETALHESCORRIDAENDERECOROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.detalhes_corrida_fragment, LAYOUT_DETALHESCORRIDAFRAGMENT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A resource ID missing from the table yields 0, so this mapper returns null for layouts it
    // does not know.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root has no tag is treated as an error, not as an unknown layout.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYDELETARCONTA: {
          // The tag must match exactly. For example, a root tagged
          // "layout/activity_deletar_conta_0" yields ActivityDeletarContaBindingImpl, and any
          // other tag throws.
          if ("layout/activity_deletar_conta_0".equals(tag)) {
            return new ActivityDeletarContaBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_deletar_conta is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDELETARCONTARESPOSTA: {
          if ("layout/activity_deletar_conta_resposta_0".equals(tag)) {
            return new ActivityDeletarContaRespostaBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_deletar_conta_resposta is invalid. Received: " + tag);
        }
        case  LAYOUT_ALTERARPERCURSOACTIVITY: {
          if ("layout/alterar_percurso_activity_0".equals(tag)) {
            return new AlterarPercursoActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for alterar_percurso_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_ALTERARPERCURSOENDERECOROW: {
          if ("layout/alterar_percurso_endereco_row_0".equals(tag)) {
            return new AlterarPercursoEnderecoRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for alterar_percurso_endereco_row is invalid. Received: " + tag);
        }
        case  LAYOUT_DETALHESCORRIDAENDERECOROW: {
          if ("layout/detalhes_corrida_endereco_row_0".equals(tag)) {
            return new DetalhesCorridaEnderecoRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for detalhes_corrida_endereco_row is invalid. Received: " + tag);
        }
        case  LAYOUT_DETALHESCORRIDAFRAGMENT: {
          if ("layout/detalhes_corrida_fragment_0".equals(tag)) {
            return new DetalhesCorridaFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for detalhes_corrida_fragment is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before views[0] is read.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No listed layout has multiple roots, so the switch has no cases and a mapped layout still
      // returns null after passing the tag check.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unknown tag both map to 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for any ID outside 0 to 2.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Adds the base adapters mapper, so bindings from that library resolve alongside this app's
    // own.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * The index equals the BR constant value, so BR.model, which is 1, maps to "model".
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "model");
      sKeys.put(2, "viewmodel");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The inverse of the tag checks in getDataBinder: each key is the tag expected on that
     * layout's root view.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(6);

    static {
      sKeys.put("layout/activity_deletar_conta_0", R.layout.activity_deletar_conta);
      sKeys.put("layout/activity_deletar_conta_resposta_0", R.layout.activity_deletar_conta_resposta);
      sKeys.put("layout/alterar_percurso_activity_0", R.layout.alterar_percurso_activity);
      sKeys.put("layout/alterar_percurso_endereco_row_0", R.layout.alterar_percurso_endereco_row);
      sKeys.put("layout/detalhes_corrida_endereco_row_0", R.layout.detalhes_corrida_endereco_row);
      sKeys.put("layout/detalhes_corrida_fragment_0", R.layout.detalhes_corrida_fragment);
    }
  }
}
