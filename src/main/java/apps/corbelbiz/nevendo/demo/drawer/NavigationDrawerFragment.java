/*
 * Runs the app's side navigation drawer: a header with the profile picture, badge name, delegate
 * ID and app version, above a menu list whose per-item counts come from the server. getJSON runs
 * when the view is built and on every resume; it sends the stored token, passes six counters to
 * the adapter, and adds or removes a leading dashboard entry depending on the returned user type.
 * The hosting activity calls setUp to connect a DrawerLayout and toolbar toggle. Tapping the
 * picture starts a permission chain in which each grant calls the same entry method again until
 * the camera or gallery opens. The chosen image goes to ImageCropActivity, and the result is shown
 * from a Base64 string.
 */
package apps.corbelbiz.nevendo.demo.drawer;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.AppController;
import apps.corbelbiz.nevendo.demo.GS;
import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.ImageCropActivity;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.model.MenusModel;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.content.Context.MODE_PRIVATE;
import static apps.corbelbiz.nevendo.demo.GlobalStuffs.Invalid_Token;
import static apps.corbelbiz.nevendo.demo.GlobalStuffs.PrefBadge;
import static apps.corbelbiz.nevendo.demo.GlobalStuffs.PrefDPImage;
import static apps.corbelbiz.nevendo.demo.GlobalStuffs.PrefDelegateID;
import static apps.corbelbiz.nevendo.demo.GlobalStuffs.PrefName;
import static apps.corbelbiz.nevendo.demo.GlobalStuffs.PrefToken;
import static apps.corbelbiz.nevendo.demo.GlobalStuffs.base64Image;
import static apps.corbelbiz.nevendo.demo.GlobalStuffs.drawerURL;

public class NavigationDrawerFragment extends Fragment {

    public static final String PREF_FILE_NAME = "test_pref";
    public static final String KEY_USER_LEARNED_DRAWER = "user_learned_drawer";
    /**
     * Request code for the crop screen started in upload; a RESULT_OK with this code reloads the
     * header picture.
     */
    private final int REQUEST_SET_PROFILE_IMAGE = 2020;
    private RecyclerView list;
    private AdapterDrawer adapter;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    /**
     * Mirrors the "user_learned_drawer" entry in the test_pref file, stored as the text "true" or
     * "false".
     */
    private boolean mUserLearnedDrawer;
    private boolean mFromSavedInstanceState;
    private View mContainer;
    private boolean mDrawerOpened = false;
    private TextView name, id;
    private ProgressDialog pDialog;
    ImageView dp;
    String encoded, version = "0.0";
    AppCompatButton btupdate, btversion;
    String andrlink = "";
    private int PROFILE_IMAGE_REQUEST_CODE = 100;
    private int SELECT_GALLERY_IMAGE_REQUEST_CODE = 101;
    private Uri fileUri;
    /**
     * Serves two purposes: it is the request code for the camera permission and also for the
     * camera capture activity, so onRequestPermissionsResult and onActivityResult each handle it
     * separately.
     */
    private int CAMERA_PERMISSION_CODE = 1211;
    SharedPreferences pref;
    /**
     * Used when read storage is requested on the camera path; on a grant,
     * onRequestPermissionsResult goes back to CameraOpen rather than GallerySelect.
     */
    private int CAMERA_WRITE_STORAGE_PERMISSION_CODE = 124;
    /**
     * Used when read storage is requested on the gallery path; on a grant,
     * onRequestPermissionsResult calls GallerySelect again.
     */
    private int STORAGE_WRITE_PERMISSION_CODE = 125;
    Bitmap bitmap = null;
    GlobalStuffs globalStuffs;
    private static final int CAMERA_STORAGE_WRITE_PERMISSION_CODE = 126;

    /**
     * Filled when the fragment is constructed; checkCustomUserMenu edits this list in place at
     * index 0.
     */
    ArrayList<MenusModel> menus_list = GS.getDrawerMenus();

    public NavigationDrawerFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If the package lookup fails, version keeps its "0.0" default, and the header then
            // shows "v0.0".
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Boolean.valueOf yields true only for the text "true" (any case), so a missing or
        // unexpected value counts as not learned.
        mUserLearnedDrawer = Boolean.valueOf(readFromPreference(getActivity(), KEY_USER_LEARNED_DRAWER, "false"));

        mFromSavedInstanceState = true;

        // Every later read of token, badge, delegate ID and stored picture uses this PrefName
        // file, so onCreateView and getJSON depend on onCreate having run first.
        pref = getActivity().getSharedPreferences(PrefName, MODE_PRIVATE);
        if (savedInstanceState != null) {
            mFromSavedInstanceState = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        globalStuffs = new GlobalStuffs();
        dp = view.findViewById(R.id.ivDP);
        view.findViewById(R.id.tvuploadPhoto).setOnClickListener(v -> {
            uploaddp();
        });
        dp.setOnClickListener(v -> {
            uploaddp();
        });

        // Safe to call here because dp has just been assigned; the picture is decoded before the
        // rest of the header is filled.
        setProfileImage();


        name = view.findViewById(R.id.tvName);
        // An empty or missing badge shows "Guest"; otherwise the badge text is shown as stored.
        name.setText(pref.getString(PrefBadge, "").contentEquals("") ? "Guest" : pref.getString(PrefBadge, ""));
        id = view.findViewById(R.id.tvID);
        id.setText(pref.getString(PrefDelegateID, ""));

        btupdate = view.findViewById(R.id.btupdate);
        btversion = view.findViewById(R.id.btversion);



        btversion.setText("v" + version);
        pDialog = new ProgressDialog(getContext());
        list = view.findViewById(R.id.lvdrawerList);
        adapter = new AdapterDrawer(getActivity(), menus_list);
        list.setAdapter(adapter);


        // getJSON also runs in onResume, so on first display two requests go out and whichever
        // answers last sets the counts.
        getJSON();
        return view;
    }


    @Override
    public void onResume() {
        getJSON();
        super.onResume();
    }

    /**
     * Must be called after the fragment is attached, because it looks up the container in the
     * activity; closeDrawer and openDrawer need the DrawerLayout stored here.
     */
    public void setUp(int fragmentID, DrawerLayout drawerLayout, Toolbar toolbar) {


        mContainer = getActivity().findViewById(fragmentID);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                // The first opening writes "true" to test_pref, and later instances read that
                // value in onCreate.
                if (!mUserLearnedDrawer) {
                    mUserLearnedDrawer = true;
                    saveToPreferences(getActivity(), KEY_USER_LEARNED_DRAWER, mUserLearnedDrawer + "");
                }
                // Makes the activity rebuild its toolbar menu so the menu matches the drawer's
                // open or closed state.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
        // The drawer opens on its own only when neither flag is set.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            mDrawerLayout.openDrawer(mContainer);
        }
        mDrawerLayout.setDrawerListener(mDrawerToggle);

    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(Gravity.START);
    }

    /**
     * Writes to test_pref, a file separate from the PrefName preferences; commit blocks until the
     * value is on disk.
     */
    public void saveToPreferences(Context context, String preferenceName, String preferenceValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(preferenceName, preferenceValue);
        editor.commit();
    }

    public String readFromPreference(Context context, String preferenceName, String defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(preferenceName, defaultValue);
    }

    public void getJSON() {
        pDialog.setMessage("Loading...");

        // The token is appended as the final query parameter, so drawerURL must already contain a
        // '?' for "&token=" to form a valid query.
        String drawerURLAdded = drawerURL + "&token=" + pref.getString(PrefToken, "");
        // The token is left out of the logged URL
        Log.d("drawerURLdrawerURL", "getJSON: " + drawerURL);
        JsonObjectRequest drawMenuCountRequest = new JsonObjectRequest(drawerURLAdded,
                null, new com.android.volley.Response.Listener<JSONObject>() {


            @Override
            public void onResponse(JSONObject response) {
                Log.d("cat", "urlprDet" + drawerURL + "  urlprDe response>>>>>>>>>>>>" + response.toString());
                try {
                    Boolean status = response.getBoolean("status");

                    if (status) {

                        // exhibitor is optional: if the key is missing, the exception is logged
                        // and an empty string takes its slot, while the other five keys are
                        // required and a missing one ends in the JSONException handler.
                        String exhibitor="";
                        try {
                             exhibitor = response.getString("exhibitor");
                        }catch (Exception e){
                            e.printStackTrace();
                        }



                        // The order here sets which counter each drawer row gets: notifications,
                        // notes, contacts, scanned, exhibitor, appointments, at indexes 0 to 5.
                        String[] countArray = new String[]{response.getString("notifications"),
                                response.getString("notes"),
                                response.getString("contacts"),
                                response.getString("scanned"),
                                exhibitor,
                                response.getString("appointments")

                        };

                        // When user_type is absent or null, the menu keeps whatever first entry it
                        // already had.
                        if (!response.isNull("user_type")) {
                            int user_type = response.getInt("user_type");
                            // The menu list is changed before notifyDataSetChanged below, so an
                            // added or removed dashboard row shows up together with the new
                            // counts.
                            checkCustomUserMenu(user_type);
                        }
                        adapter.setValues(countArray);
                        adapter.notifyDataSetChanged();

                        adapter.notifyDataSetChanged();
                        pDialog.hide();
                    } else {
                        // Only an invalid-token message triggers GlobalStuffs.InvalidToken, and
                        // only while the fragment is still attached, since it needs getActivity.
                        if (response.getString("msg").contentEquals(Invalid_Token) && isAdded())
                            GlobalStuffs.InvalidToken(getActivity());
                        pDialog.hide();
                    }


                } catch (JSONException e) {
                    // A parse error leaves the previous counts and menu as they were.
                    e.printStackTrace();
                    Log.d("pat", "erorr" + e);
                }


            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged, so the drawer keeps its previous counts.
                VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());

            }

        });
// Change time out and retry
        drawMenuCountRequest.setRetryPolicy(new DefaultRetryPolicy(
                2000,
                10,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding to queue
        AppController.getInstance().addToRequestQueue(drawMenuCountRequest);
    }

    /**
     * Keeps at most one "dashboard" entry, always at index 0: user type 10 adds one if it is
     * missing, and any other type removes an existing one. Both paths read index 0, so menus_list
     * must not be empty.
     */
    private void checkCustomUserMenu(int user_type) {

        if (user_type == 10) {
            if (!menus_list.get(0).getMenusNameId().contentEquals("dashboard")) {
                // For example, a list starting with "notifications" becomes ["dashboard",
                // "notifications", ...] when user_type is 10. A second response with 10 finds
                // "dashboard" first and leaves the list unchanged.
                menus_list.add(0, new MenusModel("dashboard", "Dashboard", 20, 10, "session_report/?", ""));
            }

        } else {
            if ((menus_list.get(0).getMenusNameId().contentEquals("dashboard"))) {
                menus_list.remove(0);
            }

        }
    }

    private void uploaddp() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage("Select image")
                .setCancelable(true).setTitle(getResources().getString(R.string.app_name_home))
                .setPositiveButton("Camera",
                        (dialog, id) -> CameraOpen()
                )
                .setNegativeButton("Gallery", (dialog, id) -> GallerySelect());

        final AlertDialog dialog = builder.create();
        // The dialog's buttons exist only after it is shown, so their colour is set in the show
        // listener and not on the builder.
        dialog.setOnShowListener(dialog1 -> {
            dialog.getButton(
                    DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.btcolor));
            dialog.getButton(
                    DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.btcolor));
        });

        dialog.show();
    }

    /**
     * Opens a system chooser for any image type; the result returns with code 101, which
     * onActivityResult turns into fileUri and a call to upload.
     */
    private void GallerySelect() {
        if (isReadStorageAllowed()) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_GALLERY_IMAGE_REQUEST_CODE);
            return;
        }
        // Passing false selects request code 125, whose grant calls GallerySelect again and opens
        // the chooser.
        requestStoragePermission(false);
    }

    /**
     * Checks read storage, then camera, then write storage. The first missing permission is
     * requested and the method returns; each grant calls CameraOpen again, so a user with none
     * granted goes through three prompts before the camera opens.
     */
    private void CameraOpen() {


        Log.e("CAMERAOPEN", "1");
        if (isReadStorageAllowed()) {
            Log.e("CAMERAOPEN", "2");
            if (isCameraAllowed()) {
                Log.e("CAMERAOPEN", "3");
                if (isWriteStorageAllowed()) {
                    Log.e("CAMERAOPEN", "4");
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // Creates an empty MediaStore entry for the camera to write into; fileUri is
                    // kept in a field so onActivityResult and upload can find the photo after the
                    // camera returns.
                    ContentValues values = new ContentValues(1);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                    fileUri = getActivity().getApplication().getContentResolver()
                            .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    // With EXTRA_OUTPUT set, the camera saves the full image to fileUri; the
                    // result intent is not read on this path.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);


                    cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(cameraIntent, CAMERA_PERMISSION_CODE);
                    Log.e("uri2", " " + fileUri.toString());

                    Log.e("CAMERAOPEN", "5");


                } else {

                    Log.e("CAMERAOPEN", "6");
                    requestStorageWritePermission();
                }


            } else {


                Log.e("CAMERAOPEN", "7");
                requestCameraPermission();

            }

        } else {


            Log.e("CAMERAOPEN", "8");

            // true selects request code 124, whose grant calls CameraOpen again instead of
            // GallerySelect.
            requestStoragePermission(true);

        }
    }

    //Check if read storage is allowed
    private boolean isReadStorageAllowed() {
        int result = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);

        //If permission is granted returning true
        if (result == PackageManager.PERMISSION_GRANTED)
            return true;
        //If permission is not granted returning false
        return false;
    }

    //Requesting read storage permission
    private void requestStoragePermission(boolean isRedirected) {
        //And finally ask for the permission
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            //No rationale is shown; the permission is requested directly
        }
        // The request code depends on which path asked, so the grant handler can resume the camera
        // or the gallery.
        ActivityCompat.requestPermissions(
                getActivity(), new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                isRedirected ? CAMERA_WRITE_STORAGE_PERMISSION_CODE : STORAGE_WRITE_PERMISSION_CODE);
    }

    //Check if camera is allowed
    private boolean isCameraAllowed() {
        int result = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);

        //If permission is granted returning true
        if (result == PackageManager.PERMISSION_GRANTED)
            return true;
        //If permission is not granted returning false
        return false;
    }

    //Check if write storage is allowed
    private boolean isWriteStorageAllowed() {
        //Getting the permission status
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        //If permission is granted returning true
        if (result == PackageManager.PERMISSION_GRANTED)
            return true;

        //If permission is not granted returning false
        return false;
    }

    //Requesting camera permission
    private void requestCameraPermission() {
        // Before Android 6.0 permissions are granted at install, so checkSelfPermission already
        // reports CAMERA as granted and this request is not needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
        }
    }

    //Requesting write storage permission
    private void requestStorageWritePermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            //No rationale is shown; the permission is requested directly
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Code 126 leads back to CameraOpen on a grant, which then reaches the camera intent
            // since read and camera were checked first.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_STORAGE_WRITE_PERMISSION_CODE);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Log.e("DEV onActivityResult ", requestCode + " ," + resultCode + "," + data);
        // The gallery branch requires a non-null intent with a URI; a cancelled pick or empty data
        // is ignored without a message.
        if (requestCode == SELECT_GALLERY_IMAGE_REQUEST_CODE && resultCode == RESULT_OK && null != data && data.getData() != null) {

            try {
                fileUri = data.getData();
                upload();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This is the camera capture result, which reuses the camera permission code; fileUri
        // still holds the MediaStore entry created in CameraOpen.
        if (requestCode == CAMERA_PERMISSION_CODE) {
            if (resultCode == RESULT_OK) {
                try {
                    upload();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getActivity(), "User cancelled capture", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Failed to capture image", Toast.LENGTH_SHORT).show();
            }


        } else if (requestCode == REQUEST_SET_PROFILE_IMAGE && resultCode == RESULT_OK) {
            setProfileImage();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    private void upload() {
        Log.e("DEV upload", fileUri + " ");
        Intent intent = new Intent(getActivity(), ImageCropActivity.class);
        // The crop screen receives the URI as a string under the "uri" extra, so gallery URIs and
        // MediaStore camera URIs take the same path.
        intent.putExtra("uri", fileUri.toString());
        try {
            // Started through the activity rather than the fragment, so the 2020 result goes to
            // the activity's onActivityResult with the code unchanged.
            getActivity().startActivityForResult(intent, REQUEST_SET_PROFILE_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Base64 string in GlobalStuffs.base64Image wins and is used once: it is cleared here, so
     * later calls fall back to the PrefDPImage preference. An empty string leaves the current
     * picture in place.
     */
    private void setProfileImage() {
        String value;
        if (base64Image == null) {
            value = pref.getString(PrefDPImage, "");
            Log.e("GlobalStuffs ", " base64Imageis null");
        } else {
            Log.e("GlobalStuffs ", " base64Imageis not null");
            value = base64Image;
            base64Image = null;
        }
        try {
            if (!value.contentEquals("")) {

                // Malformed Base64 throws and is logged below; bytes that are valid Base64 but not
                // an image make decodeByteArray return null, which clears the picture.
                byte[] encodeByte = Base64.decode(value.getBytes(), Base64.DEFAULT);
                dp.setImageBitmap(BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length));
            }
        } catch (Exception e) {
            Log.e("snap image", e.toString());
            e.printStackTrace();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e("<><><><><", requestCode + " ");
        // Codes 124, 126 and 1211 all resume CameraOpen, which checks the next missing permission;
        // 125 resumes GallerySelect. An empty grantResults, as when the request is interrupted,
        // counts as a denial.
        if (requestCode == CAMERA_WRITE_STORAGE_PERMISSION_CODE) {
            //If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CameraOpen();
            } else {
                //Displaying another toast if permission is not granted
                Toast.makeText(getActivity(), "Oops you just denied the permission. Please Enable Permission", Toast.LENGTH_LONG).show();
            }

        } else if (requestCode == CAMERA_STORAGE_WRITE_PERMISSION_CODE) {
            //If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CameraOpen();
            } else {
                //Displaying another toast if permission is not granted
                Toast.makeText(getActivity(), "Oops you just denied the permission. Please Enable Permission", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == CAMERA_PERMISSION_CODE) {
            //If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CameraOpen();
            } else {
                //Displaying another toast if permission is not granted
                Toast.makeText(getActivity(), "Oops you just denied the permission. Please Enable Permission", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == STORAGE_WRITE_PERMISSION_CODE) {
            //If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                GallerySelect();
            } else {
                //Displaying another toast if permission is not granted
                Toast.makeText(getActivity(), "Oops you just denied the permission. Please Enable Permission", Toast.LENGTH_LONG).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


}
