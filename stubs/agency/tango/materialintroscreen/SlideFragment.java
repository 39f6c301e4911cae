// Stand-in for the material-intro-screen library, which no registry here serves.
package agency.tango.materialintroscreen;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * One slide of the intro. Built slides show their image, title and description; subclasses give
 * their own view and colours.
 */
public class SlideFragment extends Fragment {
    static final String BACKGROUND_COLOR = "background_color";
    static final String BUTTONS_COLOR = "buttons_color";
    static final String NEEDED_PERMISSIONS = "needed_permissions";
    static final String IMAGE = "image";
    static final String TITLE = "title";
    static final String DESCRIPTION = "description";

    private Bundle args() {
        return getArguments() == null ? new Bundle() : getArguments();
    }

    public int backgroundColor() {
        return args().getInt(BACKGROUND_COLOR, android.R.color.black);
    }

    public int buttonsColor() {
        return args().getInt(BUTTONS_COLOR, android.R.color.black);
    }

    public String[] neededPermissions() {
        String[] permissions = args().getStringArray(NEEDED_PERMISSIONS);
        return permissions == null ? new String[0] : permissions;
    }

    public boolean hasNeededPermissionsToGrant() {
        for (String permission : neededPermissions()) {
            if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        ImageView image = new ImageView(getContext());
        if (args().containsKey(IMAGE)) {
            image.setImageResource(args().getInt(IMAGE));
        }
        layout.addView(image);
        for (String key : new String[]{TITLE, DESCRIPTION}) {
            TextView text = new TextView(getContext());
            text.setText(args().getString(key));
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
            text.setPadding(24, 24, 24, 0);
            layout.addView(text);
        }
        return layout;
    }
}
