/*
 * Base activity for screens that show a Google Map fragment, offering empty hooks that subclasses
 * override. onCreate calls the setContentView() hook first, so the layout holding R.id.map exists
 * before setUpMapIfNeeded looks up the fragment, and then calls inicializarView. The map arrives
 * asynchronously: getGoogleMapController returns null until onMapReady stores it. onResume reloads
 * the SolicitacaoSetupObj and repeats the map lookup while the map is still missing.
 */
package br.com.cyverex.passenger.drivermachine;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.cyverex.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

public class FooterControllerActivity extends BaseFragmentActivity implements ViewTreeObserver.OnGlobalLayoutListener {

    SolicitacaoSetupObj solObj;
    protected SupportMapFragment mapView;
    private GoogleMap mMap;

    private Intent intent;
    /**
     * Lets onGlobalLayout act only on its first call; later layout passes return immediately.
     */
    private boolean hitted = false;
    private boolean buttonDelay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        setUpMapIfNeeded();
        inicializarView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        solObj = SolicitacaoSetupObj.carregar(this);
        setUpMapIfNeeded();
    }

    protected void inicializarView(){

    }

    protected void setContentView(){
    }

    protected void doMainButtonPressed(){

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onGlobalLayout() {
        if (hitted)
            return;

        hitted = true;
    }

    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.map);
            // If the layout has no fragment with this id, mapView is null and nothing is
            // requested; the next onResume tries again.
            mapView = (SupportMapFragment)fragment;

            if (mapView!= null){
                // Try to obtain the map from the SupportMapFragment.
                mapView.getMapAsync(new OnMapReadyCallback() {

                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        mMap = googleMap;
                    }
                });
            }
        }
    }


    protected GoogleMap getGoogleMapController(){
        return mMap;
    }
}
