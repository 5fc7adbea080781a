/*
 * Lists cities for the user to pick, with a text filter and a button to confirm. Cities arrive
 * through setCidades, which may run before the view exists, so the array is kept and replayed from
 * onViewCreated. Each time cities are set, the array is sorted nearest first from the device's
 * current location, or by getCidadeUf when no valid position is known. The sorted array goes to a
 * single CidadeAdapter that is created once and updated afterwards. A tap in the adapter records
 * the chosen id and enables the button, which passes that id to the callback given to
 * setOnCidadeSelecionadaCallback.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.json.ObterCidadesBandeiraObj;
import br.com.cyverex.passenger.drivermachine.passageiro.adapter.CidadeAdapter;
import br.com.cyverex.passenger.drivermachine.util.ISimpleCallback;
import br.com.cyverex.passenger.drivermachine.util.LocationGooglePlayRetriever;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.maps.android.SphericalUtil;

import java.util.Arrays;
import java.util.Comparator;

public class SelecaoCidadeFragment extends Fragment {

    private RecyclerView recyclerCidades;
    private Button btnContinuar;
    private CidadeAdapter adapter;
    /**
     * Last array passed to setCidades, sorted in place and kept so onViewCreated can bind it if it
     * arrived before the view.
     */
    private ObterCidadesBandeiraObj.CidadeBandeira[] cidades;
    private TextView txtNenhumaCidade;
    private View viewSpacing;
    private TextInputLayout txtFieldProcurar;
    private TextInputEditText edtProcurar;
    /**
     * Id reported by the adapter for the tapped row; it stays 0 until a row is chosen, and the
     * button ignores values of 0 or less.
     */
    private int bandeiraSelecionadaId;

    private ISimpleCallback<Integer> onCidadeSelecionada;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_selecao_cidade, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a context no views are wired, so a detached fragment does nothing here.
        if(getContext() == null){
            return;
        }

        recyclerCidades = view.findViewById(R.id.recyclerCidades);
        btnContinuar = view.findViewById(R.id.btnContinuar);
        viewSpacing = view.findViewById(R.id.viewSpacing);
        View viewShadow = view.findViewById(R.id.viewShadow);
        txtNenhumaCidade = view.findViewById(R.id.txtNenhumaCidade);
        txtFieldProcurar = view.findViewById(R.id.txtFieldProcurar);
        edtProcurar = view.findViewById(R.id.edtProcurar);

        StyleUtil.corrigirContrasteTextoButton(getContext(), btnContinuar);

        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click only passes the id on when a callback is registered and a positive id
                // was chosen; otherwise it is ignored.
                if(onCidadeSelecionada != null && bandeiraSelecionadaId > 0){
                    onCidadeSelecionada.callback(bandeiraSelecionadaId);
                }
            }
        });

        edtProcurar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text typed before any cities arrive has no adapter to filter and is dropped.
                if(adapter == null){
                    return;
                }

                // The adapter reports whether any city matched; when none match, the empty-list
                // message replaces the spacer view.
                adapter.setFiltro(s.toString(), new ISimpleCallback<Boolean>() {
                    @Override
                    public void callback(Boolean cidadeEncontrada) {
                        viewSpacing.setVisibility(cidadeEncontrada ? View.VISIBLE : View.GONE);
                        txtNenhumaCidade.setVisibility(cidadeEncontrada ? View.GONE : View.VISIBLE);
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtProcurar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(view.getContext() == null){
                    return;
                }

                // Drawable 0 removes the end icon while the field has focus, and the search icon
                // returns when focus leaves.
                txtFieldProcurar.setEndIconDrawable(hasFocus ? 0 : R.drawable.ic_search);
            }
        });

        recyclerCidades.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // canScrollVertically(-1) is true when the list is not at its top, so the shadow
                // shows only once content has scrolled under it.
                viewShadow.setVisibility(recyclerView.canScrollVertically(-1) ? View.VISIBLE : View.GONE);
            }
        });

        // Binds cities that setCidades stored while the view did not exist yet.
        if(cidades != null) {
            setCidades(cidades);
        }
    }

    public void setCidades(ObterCidadesBandeiraObj.CidadeBandeira[] cidades){
        this.cidades = cidades;

        // The array is stored first, so a later onViewCreated can use it even when this call has
        // no context and stops here.
        if(getContext() == null){
            return;
        }

        Location currentLocation = LocationGooglePlayRetriever.getInstance(getContext()).getCurrentLocation();

        // With a valid position, cities are ordered nearest first by spherical distance in meters.
        if(!Util.invalidPosition(currentLocation)){
            final LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            Arrays.sort(this.cidades, new Comparator<ObterCidadesBandeiraObj.CidadeBandeira>() {
                @Override
                public int compare(ObterCidadesBandeiraObj.CidadeBandeira cidadeA, ObterCidadesBandeiraObj.CidadeBandeira cidadeB) {
                    // Cities with no coordinates sort before all located ones: A null and B
                    // located gives -1, and two nulls give 0.
                    if(cidadeA.getLatLng() == null){
                        return cidadeB.getLatLng() == null ? 0 : -1;
                    }

                    if(cidadeB.getLatLng() == null){
                        return 1;
                    }

                    return Double.compare(SphericalUtil.computeDistanceBetween(latLng, cidadeA.getLatLng()), SphericalUtil.computeDistanceBetween(latLng, cidadeB.getLatLng()));
                }
            });
        }else{
            Arrays.sort(this.cidades, new Comparator<ObterCidadesBandeiraObj.CidadeBandeira>() {
                @Override
                public int compare(ObterCidadesBandeiraObj.CidadeBandeira cidadeA, ObterCidadesBandeiraObj.CidadeBandeira cidadeB) {
                    // The fallback order is String.compareTo on getCidadeUf, which is
                    // case-sensitive, so uppercase letters sort before lowercase ones.
                    return cidadeA.getCidadeUf().compareTo(cidadeB.getCidadeUf());
                }
            });
        }

        if(adapter == null) {
            // The selection callback only stores the chosen id and enables the continue button;
            // onCidadeSelecionada is called later, from the button.
            adapter = new CidadeAdapter(getContext(), this.cidades, new ISimpleCallback<Integer>() {
                @Override
                public void callback(Integer bandeiraId) {
                    bandeiraSelecionadaId = bandeiraId;
                    btnContinuar.setEnabled(true);
                }
            });
            // When setCidades runs after attach but before onViewCreated, the list view is still
            // null; the adapter is attached on the replay from onViewCreated through the branch
            // below.
            if(recyclerCidades != null) {
                recyclerCidades.setAdapter(adapter);
            }
        }else{
            adapter.setCidades(this.cidades);
            adapter.notifyDataSetChanged();
            if(recyclerCidades != null) {
                // This is that replay: the adapter already exists but has not yet been set on the
                // list.
                if(recyclerCidades.getAdapter() == null){
                    recyclerCidades.setAdapter(adapter);
                }else{
                    if(isVisible()){
                        // Posting defers the scroll to a later turn of the current thread's
                        // looper, after this call and the data change have been handled. It runs
                        // only while the fragment is visible, and it returns the reordered list to
                        // its first row.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                recyclerCidades.smoothScrollToPosition(0);
                            }
                        });
                    }

                }
            }
        }
    }

    public void setOnCidadeSelecionadaCallback(ISimpleCallback<Integer> onCidadeSelecionada) {
        this.onCidadeSelecionada = onCidadeSelecionada;
    }

    /**
     * Clears the adapter's highlighted row with -1, disables the button and empties the search
     * field. Clearing the text also fires the TextWatcher, which refilters with an empty string.
     */
    public void resetCidadeSelecionada(){
        if(adapter != null){
            adapter.setPosItemSelecionado(-1);
        }

        if(btnContinuar != null){
            btnContinuar.setEnabled(false);
        }

        if(edtProcurar != null){
            edtProcurar.setText("");
            // The no-city message is hidden explicitly after the filter is cleared, so it does not
            // stay on screen.
            txtNenhumaCidade.setVisibility(View.GONE);
        }
    }
}
