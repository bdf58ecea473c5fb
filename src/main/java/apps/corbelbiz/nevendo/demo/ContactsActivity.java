package apps.corbelbiz.nevendo.demo;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import apps.corbelbiz.nevendo.demo.fragments.ContactsFragment;

/**
 * Hosts ContactsFragment for one list of the user's contacts. The drawer opens it with the extra
 * "list_type": "favourite" (My Favourite Contacts) or "scanned" (My Scanned Contacts); the value is
 * sent to the server as list_type.
 */
public class ContactsActivity extends AppCompatActivity {

    public static final String LIST_TYPE = "list_type";
    public static final String TYPE_FAVOURITE = "favourite";
    public static final String TYPE_SCANNED = "scanned";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        String type = getIntent().getStringExtra(LIST_TYPE);
        if (type == null) {
            type = "";
        }

        AppCompatTextView tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        if (type.contentEquals(TYPE_FAVOURITE)) {
            tvToolbarTitle.setText("My Favourite Contacts");
        } else if (type.contentEquals(TYPE_SCANNED)) {
            tvToolbarTitle.setText("My Scanned Contacts");
        } else {
            tvToolbarTitle.setText("My Contacts");
        }

        findViewById(R.id.ivleftIcon).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.imageView7).setOnClickListener(v -> startActivity(new Intent(ContactsActivity.this, UserBadge.class)));

        // The fragment keeps its type only in a field, so it is added once here with the type set
        // before it is attached (its onCreate loads the list).
        if (savedInstanceState == null) {
            ContactsFragment fragment = new ContactsFragment();
            fragment.setType(type);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }
}
