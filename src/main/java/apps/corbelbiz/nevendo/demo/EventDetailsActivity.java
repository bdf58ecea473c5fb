/*
 * Shows the event's name, description, core theme and venue marker. It first uses values cached in
 * shared preferences, then refreshes them from the server in getJson, which writes the new values
 * back to the cache and redraws. The map marker is placed by setMap, which runs from onMapReady
 * and from setData once the map exists, so whichever of the two arrives last draws the latest
 * coordinates. A row of date tabs built from the pgm_dates resource opens
 * ProgramDetailsListActivity with the tab's index. The cached guest flag blocks the badge and scan
 * buttons, and a double tap zooms the image.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import apps.corbelbiz.nevendo.demo.lib.ZoomImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventDetailsActivity extends AppCompatActivity implements OnMapReadyCallback{
    TextView tvevent_name, tvevent_core_theme, tvCoreHead;
    AppCompatTextView tvevent_description;
    /**
     * Read once in onCreate, so a change to the stored flag is not seen until the screen is
     * recreated.
     */
    Boolean guest;
    SharedPreferences pref;
    ProgressDialog progressDialog;
    String event_name, event_venue, event_description, event_core_theme;
    /**
     * Stays null until onMapReady fires, which is why setData checks it before calling setMap.
     */
    GoogleMap mMap;
    /**
     * Kept as text because both the server and the cache supply strings; they are parsed only
     * inside setMap.
     */
    String latitude = "", longitude = "";
    ZoomImageView zoomimageview;
    GlobalStuffs globalStuffs;

    @Override
    public void onMapReady( GoogleMap googleMap ) {
        mMap = googleMap;
        setMap();
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_event_details );
        globalStuffs = new GlobalStuffs();
        pref = getApplicationContext().getSharedPreferences( GlobalStuffs.PrefName, MODE_PRIVATE );
        zoomimageview=findViewById(R.id.zoomimageview);
        guest = pref.getBoolean( GlobalStuffs.Prefguest, false );
        AppCompatTextView tvToolbarTitle = findViewById( R.id.tvToolbarTitle );
        findViewById( R.id.ivleftIcon ).setOnClickListener( ( view ) -> onBackPressed() );
        tvToolbarTitle.setText( "Event Details" );

        findViewById( R.id.imageView7 ).setOnClickListener( ( view ) -> {
            if (!guest)
                startActivity( new Intent( this, UserBadge.class ) );
            else
                globalStuffs.GuestAlert(EventDetailsActivity.this);
        } );

        progressDialog = new ProgressDialog( EventDetailsActivity.this );
        progressDialog.setMessage( "Loading.....");
        progressDialog.setCancelable( false );
        tvevent_name = findViewById( R.id.tvAboutHead );
        tvevent_description = findViewById( R.id.tvAbout );
        tvevent_core_theme = findViewById( R.id.tvCoreAbout );
        tvCoreHead = findViewById( R.id.tvCoreHead );

        // With nothing cached, both default to "0.0", so the marker is drawn at latitude 0,
        // longitude 0 until the server answers.
        latitude = pref.getString( GlobalStuffs.PrefEventLat, "0.0" );
        longitude = pref.getString( GlobalStuffs.PrefEventLong, "0.0" );
        event_name = pref.getString( GlobalStuffs.PrefEventName, "" );
        event_venue = pref.getString( GlobalStuffs.PrefEventVenue, "" );
        event_description = pref.getString( GlobalStuffs.PrefEventDesc, "" );
        event_core_theme = pref.getString( GlobalStuffs.PrefEventCoreTheme, "" );
        // At this point mMap is normally still null, so only the text views are filled; the marker
        // follows in onMapReady.
        setData();

        String[] dates = getResources().getStringArray( R.array.pgm_dates );

        LinearLayout lldates = findViewById( R.id.lldates );

        // Builds one clickable tab per date string. Each tab gets weight 1, so the row splits its
        // width evenly, and every space in the formatted label becomes a line break so the label
        // stacks vertically.
        for (int i = 0; i < dates.length; i++) {
            // Copies i to a final local so each click lambda keeps its own index.
            final int position = i;
            TextView tv = new TextView( this );
            tv.setLayoutParams( new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1 ) );
            tv.setText( globalStuffs.dateString2Tab( dates[i] ).replace( " ", "\n" ) );
            tv.setTextAlignment( View.TEXT_ALIGNMENT_CENTER );
            tv.setGravity( Gravity.CENTER );
            // The single-argument setTextAppearance only exists from API 23 (M), so older devices
            // use the form that takes a Context.
            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
                tv.setTextAppearance( this, android.R.style.TextAppearance_Medium );
            } else {
                tv.setTextAppearance( android.R.style.TextAppearance_Medium );
            }
            tv.setTypeface( Typeface.DEFAULT_BOLD );
            tv.setTextColor( getResources().getColor( R.color.btcolor ) );
            tv.setOnClickListener( ( view -> {
                openProgramDay(position);
            } ) );

            lldates.addView( tv );
        }


        findViewById( R.id.btScan ).setOnClickListener( ( view ) -> {
            if (!guest)
                GlobalStuffs.CaptureActivity(EventDetailsActivity.this);
            else
                globalStuffs.GuestAlert(EventDetailsActivity.this);
        } );

        getJson();


        // Double tap toggles between normal size and a 3x zoom
        zoomimageview.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(EventDetailsActivity.this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent event ) {
                    Log.d("state===",zoomimageview.getScale()+" ");

                    // getScale() is truncated, so any library zoom from 1.0 up to just under 2.0
                    // counts as unzoomed. For example 1.5 toggles the view's own scale between 1
                    // and 3, while 2.3 or 0.8 just resets.
                    if ((int) zoomimageview.getScale()==1)
                    {
                        if(zoomimageview.getScaleX()>1) {
                            zoomimageview.reset();
                            zoomimageview.setScaleX(1);
                            zoomimageview.setScaleY(1);
                        }
                        else {
                            zoomimageview.setScaleX(3);
                            zoomimageview.setScaleY(3);
                        }
                    } else
                    {
                        zoomimageview.reset();
                    }

                    return super.onDoubleTap(event);
                }
            });

            @Override
            public boolean onTouch( View v, MotionEvent event ) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });


        SupportMapFragment mapFragment =
                ( SupportMapFragment ) getSupportFragmentManager().findFragmentById( R.id.map );
        // The map is delivered later through onMapReady on this activity.
        mapFragment.getMapAsync( this );
       GlobalStuffs.setBannerAds( "event_details", this );
    }

    private void setData() {
        tvevent_name.setText( event_name );
        tvevent_description.setText( event_description );
        tvCoreHead.setText( "Core Theme" );
        tvevent_core_theme.setText( event_core_theme );

        if ( mMap != null )
            setMap();

    }

    /**
     * clear() drops the old marker first, so repeated calls after a refresh leave a single marker,
     * shown at zoom 12. Callers must ensure mMap is not null.
     */
    private void setMap() {
        mMap.clear();
        // A non-numeric coordinate from the server or the cache ("null", " ") shows no marker.
        if ( !latitude.contentEquals( "" ) && !longitude.contentEquals( "" ) ) {
            try {
                LatLng position = new LatLng( Double.valueOf( latitude ), Double.valueOf( longitude ) );
                mMap.addMarker( new MarkerOptions().position( position ).title( event_venue ) );
                mMap.animateCamera( CameraUpdateFactory.newLatLngZoom( position, 12.0f ) );
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // While the zoom image is visible, Back only resets its scale and hides it; a second Back
        // leaves the screen.
        if (zoomimageview.getVisibility() == View.GONE)
            super.onBackPressed();
        else {
            zoomimageview.setScaleX(1);
            zoomimageview.setScaleY(1);
            zoomimageview.setVisibility(View.GONE);
        }

    }


    /**
     * position is the tapped tab's index into pgm_dates and is passed on as the "position" extra.
     */
    public void openProgramDay( int position ) {
        Intent intent = new Intent(EventDetailsActivity.this, ProgramDetailsListActivity.class);
        intent.putExtra("position", position);

        startActivity(intent);
    }

    /**
     * Sends the token in the query string with a null body. The progress dialog is shown before
     * the request and closed on every outcome: success, false status, JSON error or network error.
     */
    public void getJson() {
        String url = GlobalStuffs.eventDetailsURL + "&token=" + pref.getString( GlobalStuffs.PrefToken, "" );
        progressDialog.show();
        Log.d( "cat", "urlEveDet" + GlobalStuffs.eventDetailsURL );
        JsonObjectRequest jsonObjReq = new JsonObjectRequest( Request.Method.POST,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse( JSONObject response ) {
                        Log.d( "cat", "urlEveDet" + GlobalStuffs.eventDetailsURL + "  urlEveDet response>>>>>>>>>>>>" + response.toString() );

                        try {
                            boolean status = response.getBoolean( "status" );

                            // A false status with the invalid-token message hands off to
                            // InvalidToken; the dialog is closed below on every answer.
                            if ( status ) {
                                // A missing "info" array throws and is handled by the catch below,
                                // which also closes the dialog.
                                JSONArray jsonArray = response.getJSONArray( "info" );
                                // Each entry overwrites the fields and prefs, so only the last
                                // entry in "info" remains.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject( i );
                                    latitude = obj.getString( "event_venue_latitude" );
                                    longitude = obj.getString( "event_venue_longitude" );
                                    event_name = obj.getString( "event_name" );
                                    event_description = obj.getString( "event_description" );
                                    event_core_theme = obj.getString( "event_core_theme" );
                                    event_venue = obj.getString( "event_venue" );

                                    SharedPreferences.Editor editor = pref.edit();

                                    editor.putString( GlobalStuffs.PrefEventName, event_name );
                                    editor.putString( GlobalStuffs.PrefEventVenue, event_venue );
                                    editor.putString( GlobalStuffs.PrefEventDesc, event_description );
                                    editor.putString( GlobalStuffs.PrefEventCoreTheme, event_core_theme );

                                    editor.putString( GlobalStuffs.PrefEventLat, latitude );
                                    editor.putString( GlobalStuffs.PrefEventLong, longitude );
                                    editor.apply();

                                    // Redraws the text and, if the map is ready, the marker for
                                    // this entry.
                                    setData();
                                    // Closes the dialog after the first entry; the later dismiss
                                    // calls find it already closed.
                                    progressDialog.hide();
                                    progressDialog.dismiss();

                                }
                            } else {

                                // Any other false-status message is ignored, so the cached values
                                // stay on screen.
                                if (response.getString( "msg" ).contentEquals( GlobalStuffs.Invalid_Token )) {
                                    globalStuffs.InvalidToken( EventDetailsActivity.this );
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();

                            Log.d( "pat", "erorr" + e );
                            progressDialog.hide();
                            progressDialog.dismiss();
                        }
                        // also after a false status or an empty "info"
                        progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse( VolleyError error ) {
                // Leaves the cached values on screen; the failure is only logged.
                VolleyLog.d( "cat", "urlEveDet Error: " + error.getMessage() );
                progressDialog.hide();
                progressDialog.dismiss();
            }
        } );

        // 1000 ms start, 10 retries, multiplier 1: the timeouts double from 1 s up to 1024 s, so
        // the dialog can stay up for about 2047 s before the error listener runs.
        jsonObjReq.setRetryPolicy( new DefaultRetryPolicy( 1000, 10, 1 ) );
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue( jsonObjReq );
    }


    /**
     * Also runs right after onCreate. Each time the screen returns to the front, it reopens
     * Error_activity while there is no network connection.
     */
    @Override
    protected void onResume() {
        super.onResume();

            if (globalStuffs.isNetworkConnected( EventDetailsActivity.this )) {
                globalStuffs.isInternetAvailable();
            } else {
                Intent intent = new Intent( EventDetailsActivity.this, Error_activity.class );
                startActivity( intent );
            }
    }


}
