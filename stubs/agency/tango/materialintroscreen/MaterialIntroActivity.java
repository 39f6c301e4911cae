// Stand-in for the material-intro-screen library, which no registry here serves: a small working
// replacement with the members this app uses.
package agency.tango.materialintroscreen;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import agency.tango.materialintroscreen.animations.ViewTranslationWrapper;

/**
 * Shows the added slides one at a time, with back and next controls in each slide's colours. A
 * slide that needs permissions asks for them before the user may move on. Next on the last slide
 * calls onFinish().
 */
public class MaterialIntroActivity extends AppCompatActivity {
    private final List<SlideFragment> slides = new ArrayList<>();
    private final Map<SlideFragment, MessageButtonBehaviour> messageButtons = new HashMap<>();
    private LinearLayout root;
    private FrameLayout slideContainer;
    private Button backButton, messageButton, nextButton;
    private ViewTranslationWrapper backButtonTranslationWrapper;
    private boolean lastSlideAlphaExitTransition;
    private int position = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        slideContainer = new FrameLayout(this);
        slideContainer.setId(View.generateViewId());
        root.addView(slideContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        backButton = new Button(this);
        backButton.setText("Back");
        messageButton = new Button(this);
        nextButton = new Button(this);
        for (Button button : new Button[]{backButton, messageButton, nextButton}) {
            button.setTextColor(Color.WHITE);
            bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(bar);
        setContentView(root);
        backButtonTranslationWrapper = new ViewTranslationWrapper(backButton);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position > 0) {
                    showSlide(position - 1);
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveNext();
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (position < 0 && !slides.isEmpty()) {
            showSlide(0);
        }
    }

    public void addSlide(SlideFragment slide) {
        slides.add(slide);
    }

    public void addSlide(SlideFragment slide, MessageButtonBehaviour messageButtonBehaviour) {
        slides.add(slide);
        messageButtons.put(slide, messageButtonBehaviour);
    }

    public void enableLastSlideAlphaExitTransition(boolean enable) {
        lastSlideAlphaExitTransition = enable;
    }

    public ViewTranslationWrapper getBackButtonTranslationWrapper() {
        return backButtonTranslationWrapper;
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called when next is pressed on the last slide.
     */
    public void onFinish() {
    }

    private void moveNext() {
        SlideFragment slide = slides.get(position);
        if (slide.hasNeededPermissionsToGrant()) {
            ActivityCompat.requestPermissions(this, slide.neededPermissions(), 1);
            showMessage("Grant the permissions to move on");
        } else if (position == slides.size() - 1) {
            if (lastSlideAlphaExitTransition) {
                slideContainer.animate().alpha(0f);
            }
            onFinish();
        } else {
            showSlide(position + 1);
        }
    }

    private void showSlide(int newPosition) {
        float from = position > 0 ? 1f : 0f;
        position = newPosition;
        SlideFragment slide = slides.get(position);
        getSupportFragmentManager().beginTransaction().replace(slideContainer.getId(), slide).commitNow();
        root.setBackgroundColor(ContextCompat.getColor(this, slide.backgroundColor()));
        int buttonsColor = ContextCompat.getColor(this, slide.buttonsColor());
        for (Button button : new Button[]{backButton, messageButton, nextButton}) {
            button.setBackgroundColor(buttonsColor);
        }
        backButton.setEnabled(position > 0);
        ValueAnimator enter = ValueAnimator.ofFloat(from, position > 0 ? 1f : 0f);
        enter.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                backButtonTranslationWrapper.enterTranslate((Float) animation.getAnimatedValue());
            }
        });
        enter.start();

        MessageButtonBehaviour behaviour = messageButtons.get(slide);
        messageButton.setVisibility(behaviour == null ? View.GONE : View.VISIBLE);
        if (behaviour != null) {
            messageButton.setText(behaviour.getMessage());
            messageButton.setOnClickListener(behaviour.getClickListener());
        }
        nextButton.setText(position == slides.size() - 1 ? "Finish" : "Next");
    }
}
