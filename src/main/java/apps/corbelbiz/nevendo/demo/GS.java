/*
 * Holds the app's fixed menu tables and routes menu taps. getMenus and getDrawerMenus build lists
 * of MenusModel keyed by a string id. getImage turns such an id into an icon resource, and
 * OnMenuClick turns the same id into the activity to start or, for "logout", a call to
 * GSAPI.Logout. The ids are the shared contract: an id spelled differently in a list and a switch
 * gets the default icon and no action. BoothDirectionToID fetches venue places from the server and
 * opens the one matching a booth id in maps.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import apps.corbelbiz.nevendo.demo.adapter.ViewNavigationAdapter;
import apps.corbelbiz.nevendo.demo.model.MenusModel;
import apps.corbelbiz.nevendo.demo.model.VenueNavigationModal;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class GS {

	static int[] scrollimages = {
			R.drawable.banner1, R.drawable.banner2, R.drawable.banner3

	};

	static boolean isGuestLoginEnabled = true;

	static boolean isSpotRegisterEnabled = false;
	static boolean isSpotRegisterMatchEmail = true;
	static String spotRegisterUrl = "";

	/**
	 * Switching on a null id throws NullPointerException. Unknown ids, which include the drawer
	 * ids other than "appointments", fall to the default and get the program schedule icon.
	 * "logistics" and "booth_navigation" share one icon.
	 */
	public static int getImage(String menusNameId) {


		switch (menusNameId) 
		{
		case "event_details":
			return R.mipmap.event_details;

		case "program_schedule":

			return R.mipmap.program_schedules;	

		case "speakers":
			return R.mipmap.speakers;

		case "delegates":

			return R.mipmap.deligates_lists;


		case "sponsors":

			return R.mipmap.exhibition;
		case "exhibitors":

			return R.mipmap.calender;


		case "quiz":

			return R.mipmap.quiz;
		case "opinion_poll":

			return R.mipmap.opinion_poll;
		case "appointments":

			return R.mipmap.contacts;
		case "chat":

			return R.mipmap.chat_home;

		case "event_feedback":

			return R.mipmap.feedback;
		case "awards":

			return R.mipmap.award;
		case "video_bytes":

			return R.mipmap.video;
		case "logistics":

			return R.mipmap.logistic;

		case "abstract":

			return R.mipmap.abstract_img;

		case "support":

			return R.mipmap.sponsor;

		case "booth_navigation":

			return R.mipmap.logistic;



		default:
			return R.mipmap.program_schedules;		
		}

	}	


	/**
	 * Builds a fresh list on each call, so a caller may change it without touching other callers,
	 * and items keep insertion order. Only "quiz", "opinion_poll" and "event_feedback" pass
	 * non-empty values in the last two string arguments.
	 */
	public static ArrayList<MenusModel> getMenus() {

		ArrayList<MenusModel> menus=new ArrayList<MenusModel>();

		menus.add(new MenusModel("event_details", "Event Details",10,20,"",""));
		menus.add(new MenusModel("program_schedule", "Program Schedule",10,20,"",""));
		menus.add(new MenusModel("speakers", "Speakers",10,20,"",""));
		// Delegates uses a seven-argument constructor, with one extra empty string.
		menus.add(new MenusModel("delegates", "Delegates",20,20,"","",""));
		menus.add(new MenusModel("sponsors", "Sponsors",10,20,"",""));
		menus.add(new MenusModel("exhibitors", "Exhibitors",10,20,"",""));
		menus.add(new MenusModel("quiz", "Quiz",20,10,"session_quiz/?","session_status"));
		menus.add(new MenusModel("opinion_poll", "Opinion Poll",20,10,"session_quiz/?","session_status"));
		menus.add(new MenusModel("appointments", "Appointments",20,20,"",""));
		menus.add(new MenusModel("chat", "Chat",20,20,"",""));
		menus.add(new MenusModel("abstract","Abstract",20,20,"",""));
		menus.add(new MenusModel("event_feedback", "Event Feedback",20,10,"feedback/?","survey_status"));
		menus.add(new MenusModel("awards", "Awards",10,20,"",""));
		menus.add(new MenusModel("video_bytes", "Multi Media",10,20,"",""));
		menus.add(new MenusModel("logistics", "Logistics",10,20,"",""));
		menus.add(new MenusModel("support","Support",10,20,"",""));

		return menus;

		
	}



	/**
	 * Drawer ids go through the same OnMenuClick switch as the home menu, so "appointments" here
	 * opens the same screen as on the home list. Entries with a path such as "gallery" or "faq"
	 * have no case in OnMenuClick and start nothing there.
	 */
	public static ArrayList<MenusModel> getDrawerMenus() {

		ArrayList<MenusModel> menus = new ArrayList<MenusModel>();
		menus.add(new MenusModel("my_profile", "My Profile", 20, 20, "", ""));
		menus.add(new MenusModel("notifications", "Notifications", 20, 20, "", ""));
		menus.add(new MenusModel("saved_notes", "Notes Added", 20, 20, "", ""));
		menus.add(new MenusModel("my_contacts_favourited", "My Favourite Contacts", 20, 20, "", ""));
		menus.add(new MenusModel("my_contacts_scanned", "My Scanned Contacts", 20, 20, "", ""));
		menus.add(new MenusModel("my_scanned_exhibitors", "My Scanned Exhibitors", 20, 20, "", ""));
		menus.add(new MenusModel("appointments", "My Appointments", 20, 20, "", ""));
		menus.add(new MenusModel("gallery", "Event Gallery", 10, 10, "gallery_view?", ""));
		menus.add(new MenusModel("venue_layout", "Venue Layout",10,10,"layout/Layout_Hotel.jpg?",""));
		menus.add(new MenusModel("booth_layout", "Booth Layout",10,10,"layout/Layout_Exhibitor.jpg?",""));
		menus.add(new MenusModel("faq", "App FAQs", 10, 10, "layout/FAQ.html?", ""));
		menus.add(new MenusModel("app_developer", "App Developer",10, 20, "", ""));
		menus.add(new MenusModel("place_of_interest", "Place of Interest",10,10,"layout/place_interest.php?",""));
		menus.add(new MenusModel("my_settings", "Settings", 20, 20, "", ""));

		menus.add(new MenusModel("logout", "Logout",10,20,"",""));

		return menus;
	}


	/**
	 * Unlike the rest of the class this is an instance method, so callers need a GS object. Each
	 * case starts one activity from the calling activity. Ids with no case, and cases with an
	 * empty body, leave the screen as it is. The token is passed on only for logout.
	 */
	public  void  OnMenuClick(Activity activity,MenusModel model,boolean guest,String token){

		// Per-menu click handling
		switch (model.getMenusNameId())
		{
			case "event_details":
				activity.startActivity(new Intent(activity, EventDetailsActivity.class));
				break;

			case "program_schedule":
				activity.startActivity(new Intent(activity, ProgramDetailsListActivity.class));
				break;

			case "speakers":
				activity.startActivity(new Intent(activity, SpeakersListActivity.class));
				break;

			case "delegates":
				activity.startActivity(new Intent(activity, DelegateListActivity.class));
				break;


			case "sponsors":
				activity.startActivity(new Intent(activity, SponsorActivity.class));
				break;
			case "exhibitors":
				activity.startActivity(new Intent(activity, ExhibitorListActivity.class));
				break;


			case "quiz":

				break;
			case "opinion_poll":

				break;
			case "appointments":
				activity.startActivity(new Intent(activity, AppointmentActivity.class));
				break;
			case "chat":

				break;

			case "event_feedback":

				break;
			case "awards":
				activity.startActivity(new Intent(activity, AwardActivity.class));
				break;
			case "video_bytes":
				activity.startActivity(new Intent(activity, VideoBytesActivity.class));
				break;
			case "logistics":
				activity.startActivity(new Intent(activity, LogisticsActivity.class));
				break;

			case "booth_navigation":
				activity.startActivity(new Intent(activity, VenueNavigation.class));
				break;

			case "abstract":
				activity.startActivity(new Intent(activity, AbstractActivity.class));
				break;

			case "support":
				activity.startActivity(new Intent(activity, SupportActivity.class));
				break;

			case "my_profile":
				activity.startActivity(new Intent(activity, ProfileditActivity.class));
				break;

			case "notifications":
				activity.startActivity(new Intent(activity, NotificationActivity.class));
				break;

			case "saved_notes":
				activity.startActivity(new Intent(activity, SavedNotesList.class));
				break;

			case "my_contacts_favourited":
				// Both contact entries open ContactsActivity and differ only in the LIST_TYPE
				// extra.
				activity.startActivity(new Intent(activity, ContactsActivity.class).putExtra(ContactsActivity.LIST_TYPE, ContactsActivity.TYPE_FAVOURITE));
				break;

			case "my_contacts_scanned":
				activity.startActivity(new Intent(activity, ContactsActivity.class).putExtra(ContactsActivity.LIST_TYPE, ContactsActivity.TYPE_SCANNED));
				break;

			case "my_scanned_exhibitors":
				activity.startActivity(new Intent(activity, ExhibitorsMyScanned.class));
				break;

			case "app_developer":

				break;

			case "my_settings":
				activity.startActivity(new Intent(activity, Settings.class));
				break;

			case "logout":
				// Logout runs asynchronously, so this returns before the server answers.
				GSAPI.Logout(activity, token);
				break;


			default:
				break;
		}






	}


	public static void loadApplication(Application application) {
	
	}


	public static boolean setGuestLogin(Activity activity,AppCompatButton guestLogin) {
		return false;

	}

	/**
	 * Opens the directions to the venue place with this id, the exhibitor's booth, as a tapped
	 * row of VenueNavigation does.
	 */
	public static void BoothDirectionToID(String id,Activity activity) {
		// When no token is stored, the request is still sent, with an empty token parameter.
		String url = GlobalStuffs.venueNavigationURL + "&token=" + activity.getSharedPreferences(GlobalStuffs.PrefName, Context.MODE_PRIVATE).getString(GlobalStuffs.PrefToken, "");
		// POST with no JSON body. Volley delivers the listener on the main thread, so the toast
		// and the maps intent can be started directly.
		AppController.getInstance().addToRequestQueue(new JsonObjectRequest(Request.Method.POST, url, null, jsonObject -> {
			try {
				if (jsonObject.getBoolean("status")) {
					JSONArray venueArray = jsonObject.getJSONArray("info");
					for (int i = 0; i < venueArray.length(); i++) {
						JSONObject object = venueArray.getJSONObject(i);
						// Ids are compared as exact strings, so "12" does not match "012". The
						// first match wins, and the return skips the not-found toast.
						if (object.getString("id").contentEquals(id)) {
							VenueNavigationModal modal = new VenueNavigationModal();
							modal.setName(object.getString("name"));
							modal.setLatitude(object.getString("latitude"));
							modal.setLongitude(object.getString("longitude"));
							ViewNavigationAdapter.openInMaps(activity, modal);
							return;
						}
					}
					// Reached only when status is true and no entry matched, which includes an
					// empty "info" array.
					Toast.makeText(activity, "No Directions Found", Toast.LENGTH_SHORT).show();
				} else if (jsonObject.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
					GlobalStuffs.InvalidToken(activity);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}, error -> Log.d("cat", "booth directions " + error)));
	}












}
