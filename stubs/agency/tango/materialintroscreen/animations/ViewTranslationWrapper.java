// Stand-in for the material-intro-screen library, which no registry here serves.
package agency.tango.materialintroscreen.animations;

import android.view.View;

/**
 * Holds the translation that a control of the intro runs as a slide moves in.
 */
public class ViewTranslationWrapper {
    private final View view;
    private IViewTranslation enterTranslation;

    public ViewTranslationWrapper(View view) {
        this.view = view;
    }

    public ViewTranslationWrapper setEnterTranslation(IViewTranslation enterTranslation) {
        this.enterTranslation = enterTranslation;
        return this;
    }

    public void enterTranslate(float percentage) {
        if (enterTranslation != null) {
            enterTranslation.translate(view, percentage);
        }
    }
}
