/*
 * Shows a full-screen splash image for about two seconds, then routes the user by login state.
 * onCreate builds the image view in code, initialises Firebase with offline persistence and starts
 * a timer thread. After the sleep, NextActivity opens the home screen when a token is stored, and
 * the login screen otherwise.
 */
package apps.corbelbiz.nevendo.demo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

public class Splash extends AppCompatActivity {

    SharedPreferences prefs;
    FirebaseAuth mAuth;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Both window settings come before setContentView, which requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

      ImageView imageView = new ImageView(this);
      imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
      imageView.setScaleType(ImageView.ScaleType.FIT_XY);
      // The getDrawable overload that takes a theme exists from API 21, so older devices use the
      // one-argument form.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          imageView.setImageDrawable(getResources().getDrawable(R.drawable.splash, null));
      }else {
          imageView.setImageDrawable(getResources().getDrawable(R.drawable.splash));
      }
      setContentView(imageView);

        FirebaseApp.initializeApp(this);
        try {
            // Persistence can only be enabled before the database is first used. A repeat call
            // throws, and the exception is only logged.
            FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        }catch (Exception e){
            e.printStackTrace();
        }
        mAuth= FirebaseAuth.getInstance();
        prefs = this.getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, Context.MODE_PRIVATE);

        // The result of this comparison is discarded. The actual routing decision happens in
        // NextActivity().
        prefs.getString(GlobalStuffs.PrefToken,"").contentEquals("");
            Thread timerThread = new Thread() {
                public void run() {
                    try {
                        // The wait runs off the main thread, so the splash image stays drawn.
                        sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {

                        // Called in the finally block, so routing still happens if the sleep is
                        // interrupted.
                        NextActivity();

                    }
                }
            };
            timerThread.start();
    }


    private void NextActivity() {
        // Any non-empty stored token counts as logged in. The token is not checked with the server
        // here.
        if ( !prefs.getString(GlobalStuffs.PrefToken,"").contentEquals("") ) {
            Intent i = new Intent(this, HomeScreenActivity.class);
            startActivity(i);
        }else {
            Intent intent = new Intent(Splash.this, LoginActivity.class);
            startActivity(intent);
        }
    }
}
