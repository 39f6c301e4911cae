// Stand-in for the material-intro-screen library, which no registry here serves.
package agency.tango.materialintroscreen.animations;

import android.view.View;

/**
 * Moves or fades a view by how far a slide has moved in: percentage runs from 0 to 1.
 */
public interface IViewTranslation {
    void translate(View view, float percentage);
}
