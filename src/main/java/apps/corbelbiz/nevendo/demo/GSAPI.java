/*
 * Wraps two server calls made from menu taps. Each shows a non-cancelable progress dialog while a
 * Volley request runs, and closes it in both the success and the error listener. Logout sends the
 * token and, on any successful reply, hands the activity to GlobalStuffs.InvalidToken.
 * ApiStatusCheck asks the server whether a menu's feature is open and, if so, stores a title and
 * URL in GlobalStuffs before starting ActivityWeb, whose intent carries no extras. Volley errors
 * only reach the log.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import apps.corbelbiz.nevendo.demo.model.MenusModel;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GSAPI {
    public static void Logout(final Activity activity, String token) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        // The second setMessage replaces this text, so the dialog shows "Loading...".
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        String logoutUrl = GlobalStuffs.domain + GlobalStuffs.LogoutURL + "&token=" + token;
        progressDialog.show();
        // With a null body this Volley constructor sends a GET.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                logoutUrl, null, response -> {
            Log.d("cat", "urlprDet" + GlobalStuffs.domain + GlobalStuffs.LogoutURL + "  urlprDe response>>>>>>>>>>>>" + response.toString());
            progressDialog.hide();
            try {
                // The reply content is not inspected: any successful response leads to
                // InvalidToken.
                GlobalStuffs.InvalidToken(activity);


            } catch (Exception e) {
                e.printStackTrace();
                Log.d("pat", "erorr" + e);
            }
            progressDialog.cancel();
        }, error -> {
            VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
            progressDialog.hide();
            progressDialog.cancel();
        });
        // 2000 ms timeout with up to 10 retries. With the default backoff multiplier of 1, each
        // retry doubles the timeout (2 s, 4 s, 8 s up to 2048 s). Against a server that never
        // answers, the dialog stays up for about 4094 s in total before the error listener runs.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, 10, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    public static void ApiStatusCheck(final MenusModel menusModel, final Activity activity, final String token) {
        String statusType = menusModel.getMenusApiStatus();
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        String mainUrl = GlobalStuffs.domain + "&type=" + statusType + "&token=" + token;
        progressDialog.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                mainUrl, null, response -> {
            Log.d("cat", "urlprDet" + GlobalStuffs.domain + "&type=" + statusType + "  urlprDe response>>>>>>>>>>>>" + response.toString());
            progressDialog.hide();
            try {
                boolean status = response.getBoolean("status");
                if (status) {
                    String menuid = menusModel.getMenusNameId();
                    // Only quiz and opinion poll read a per-feature flag, taken from the first
                    // element of "info". An empty array opens nothing and shows no message.
                    if (menuid.contentEquals("opinion_poll") || menuid.contentEquals("quiz")) {
                        JSONArray jsonArray = response.getJSONArray("info");
                        if (jsonArray.length() > 0) {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            if (menuid.contentEquals("opinion_poll")) {
                                // The flag is read from "poll_satus" when that key holds a
                                // non-null value, otherwise from "poll_status". If neither key
                                // exists, getBoolean throws and the catch only logs.
                                if (!jsonObject.isNull("poll_satus")) {
                                    if (jsonObject.getBoolean("poll_satus")) {
                                        GlobalStuffs.setWebViewTitle(menusModel.getMenusName());
                                        // Title and URL are stored before startActivity. For
                                        // example, a page path "p/?" and token "abc" give
                                        // serverURL + "p/?&token=abc".
                                        GlobalStuffs.setWebViewUrl(GlobalStuffs.serverURL + menusModel.getMenusWebviewUrl() + "&token=" + token);
                                        activity.startActivity(new Intent(activity, ActivityWeb.class));
                                    } else {
                                        Toast.makeText(activity, "Opinion Poll is not Opened Now", Toast.LENGTH_SHORT).show();
                                    }
                                } else if (jsonObject.getBoolean("poll_status")) {
                                    GlobalStuffs.setWebViewTitle(menusModel.getMenusName());
                                    GlobalStuffs.setWebViewUrl(GlobalStuffs.serverURL + menusModel.getMenusWebviewUrl() + "&token=" + token);
                                    activity.startActivity(new Intent(activity, ActivityWeb.class));
                                } else {
                                    Toast.makeText(activity, "Opinion Poll is not Opened Now", Toast.LENGTH_SHORT).show();
                                }

                            } else if (menuid.contentEquals("quiz")) {
                                if (jsonObject.getBoolean("quiz_status")) {
                                    GlobalStuffs.setWebViewTitle(menusModel.getMenusName());
                                    GlobalStuffs.setWebViewUrl(GlobalStuffs.serverURL + menusModel.getMenusWebviewUrl() + "&token=" + token);
                                    activity.startActivity(new Intent(activity, ActivityWeb.class));
                                } else {
                                    Toast.makeText(activity, "Quiz is not Opened Now", Toast.LENGTH_SHORT).show();
                                }
                            }

                        }

                    } else {
                        // Any other menu with a true status opens its page without a further
                        // check.
                        GlobalStuffs.setWebViewTitle(menusModel.getMenusName());
                        GlobalStuffs.setWebViewUrl(GlobalStuffs.serverURL + menusModel.getMenusWebviewUrl() + "&token=" + token);
                        activity.startActivity(new Intent(activity, ActivityWeb.class));
                    }

                } else {
                    // A false status needs a "msg" key. Its text is shown as a toast even after
                    // InvalidToken has run.
                    String msg = response.getString("msg");
                    if (msg.contentEquals(GlobalStuffs.Invalid_Token)) {
                        GlobalStuffs.InvalidToken(activity);
                    }


                    Toast.makeText(activity, response.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("pat", "erorr" + e);
            }
            // Also runs after the catch, so the dialog closes on malformed JSON.
            progressDialog.cancel();
        }, error -> {
            VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
            progressDialog.hide();
            progressDialog.cancel();
        });
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, 10, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }


}
