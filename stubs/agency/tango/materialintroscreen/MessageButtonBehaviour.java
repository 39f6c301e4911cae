// Stand-in for the material-intro-screen library, which no registry here serves.
package agency.tango.materialintroscreen;

import android.view.View;

/**
 * The extra button of a slide: its label and what a click does.
 */
public class MessageButtonBehaviour {
    private final View.OnClickListener clickListener;
    private final String message;

    public MessageButtonBehaviour(View.OnClickListener clickListener, String message) {
        this.clickListener = clickListener;
        this.message = message;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public String getMessage() {
        return message;
    }
}
