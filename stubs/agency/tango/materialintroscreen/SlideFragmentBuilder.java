// Stand-in for the material-intro-screen library, which no registry here serves.
package agency.tango.materialintroscreen;

import android.os.Bundle;

/**
 * Builds a slide from colours, needed permissions, an image, a title and a description.
 */
public class SlideFragmentBuilder {
    private final Bundle args = new Bundle();

    public SlideFragmentBuilder backgroundColor(int colorRes) {
        args.putInt(SlideFragment.BACKGROUND_COLOR, colorRes);
        return this;
    }

    public SlideFragmentBuilder buttonsColor(int colorRes) {
        args.putInt(SlideFragment.BUTTONS_COLOR, colorRes);
        return this;
    }

    public SlideFragmentBuilder neededPermissions(String[] permissions) {
        args.putStringArray(SlideFragment.NEEDED_PERMISSIONS, permissions);
        return this;
    }

    public SlideFragmentBuilder image(int drawableRes) {
        args.putInt(SlideFragment.IMAGE, drawableRes);
        return this;
    }

    public SlideFragmentBuilder title(String title) {
        args.putString(SlideFragment.TITLE, title);
        return this;
    }

    public SlideFragmentBuilder description(String description) {
        args.putString(SlideFragment.DESCRIPTION, description);
        return this;
    }

    public SlideFragment build() {
        SlideFragment slide = new SlideFragment();
        slide.setArguments(args);
        return slide;
    }
}
