/*
 * Shows a swipeable tutorial of screenshots inside a smartphone frame, with hint text, page dots
 * and up to two highlight markers per page. Pages come from a per-language JSON asset, parsed into
 * an array of sections, each an array of TutorialPage. currSection and currPage index into it:
 * flings and section buttons move them and then load that page's image. After layout, one listener
 * sizes the frame and slide to fit the free space and stores the scale and offset used by
 * calcRectForMarker, and a second listener reruns updatePage whenever the slide moves. Text,
 * markers and button colours are redrawn when an out animation ends or a section is chosen.
 */
package de.miritra.duratec.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.core.view.GestureDetectorCompat;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;

import de.miritra.duratec.R;
import de.miritra.duratec.ui.view.MyPageIndicator;
import de.miritra.duratec.util.helper.LanguageHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TutorialActivity extends BaseActivity implements Animation.AnimationListener {

    /**
     * The slide area inside the mask image, in the mask image's units; only the ratios to
     * MASK_WIDTH and MASK_HEIGHT are used.
     */
    private static final double SLIDE_WIDTH = 418;
    private static final double SLIDE_HEIGHT = 742;

    /**
     * The pixel size of the screenshots; marker coordinates in the JSON are in this space.
     */
    private static final double ORIG_SLIDE_WIDTH = 1080;
    private static final double ORIG_SLIDE_HEIGHT = 1920;

    private static final double MASK_WIDTH = 484;
    private static final double MASK_HEIGHT = 864;

    @BindView(R.id.tutorialLineSeparator)
    View lineSeparator;

    @BindView(R.id.tutorialSmartphoneMask)
    ImageView smartphoneMask;

    /**
     * Two marker views; a page that lists more markers shows only the first two.
     */
    @BindViews({R.id.markerOne, R.id.markerTwo})
    ImageView[] markers;

    @BindView(R.id.tutorialPage)
    RelativeLayout page;

    @BindView(R.id.tutorialTextView)
    TextView hintTextView;

    @BindView(R.id.tutorialPageIndicator)
    LinearLayout pageIndicatorView;

    @BindView(R.id.tutorialImageSwitcher)
    ImageSwitcher imageSwitcher;

    /**
     * The order gives each button its section index, 0 to 3, which updatePage uses to highlight
     * the current one.
     */
    @BindViews({R.id.tutorialButtonSetup, R.id.tutorialButtonBooking, R.id.tutorialButtonFunctions, R.id.tutorialButtonVarious})
    Button[] buttons;

    private MyPageIndicator pageIndicator;
    /**
     * Empty until the JSON asset is read; it stays empty if reading throws, and onCreate then
     * finishes.
     */
    private TutorialPage[][] tutorialSections = new TutorialPage[0][0];
    /**
     * -1 until onCreate sets both to 0 and shows the first page.
     */
    private int currSection = -1;
    private int currPage = -1;

    private Animation inLeft;
    private Animation outRight;
    private Animation inRight;
    private Animation outLeft;

    /**
     * Slide offset and screenshot-to-screen scale, set by the sizing listener; until then, offset
     * 0 and scale 1 apply.
     */
    private double xslide = 0;
    private double yslide = 0;
    private double hscale = 1;
    private double wscale = 1;

    private Unbinder unbinder;

    private GestureDetectorCompat gestureDetector;
    /**
     * The asset subfolder; any language other than German uses en.
     */
    private String imageLanguage = "de";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial);
        unbinder = ButterKnife.bind(this);

        // Builds the two image views the switcher alternates between; FIT_XY stretches each one to
        // fill the switcher once it is resized.
        imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            public View makeView() {
                ImageView myView = new ImageView(getApplicationContext());
                myView.setScaleType(ImageView.ScaleType.FIT_XY);
                myView.setLayoutParams(new
                        FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));

                return myView;
            }
        });

        pageIndicator = new MyPageIndicator(this, pageIndicatorView);

        SharedPreferencesManager sh = new SharedPreferencesManager(this);
        if (sh.loadLanguage() != LanguageHelper.LANGUAGE_GERMAN) {
            imageLanguage = "en";
        }

        loadTutorialControlFromAsset();

        // Nothing to show when the asset is missing or unreadable, so the activity closes before
        // animations and listeners are set up.
        if (tutorialSections.length == 0) {
            finish();
            return;
        }

        inLeft = AnimationUtils.loadAnimation(this, R.anim.enter_from_left);
        outRight = AnimationUtils.loadAnimation(this, R.anim.exit_to_right);
        // Only the out animations get this listener, so onAnimationStart hides the markers as the
        // old slide leaves and onAnimationEnd redraws for the new page.
        outRight.setAnimationListener(this);
        inRight = AnimationUtils.loadAnimation(this, R.anim.enter_from_right);
        outLeft = AnimationUtils.loadAnimation(this, R.anim.exit_to_left);
        outLeft.setAnimationListener(this);

        // The first image appears without animation.
        imageSwitcher.setAnimateFirstView(false);

        page.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int hHint = hintTextView.getMeasuredHeight();
                float yIndicator = pageIndicatorView.getY();
                float yMask = smartphoneMask.getY();
                int widthLine = lineSeparator.getMeasuredHeight();

                // Waits until the hint, indicator, mask and separator all have non-zero measures,
                // then removes itself so the sizing runs only once.
                if ((hHint != 0) && (yIndicator != 0) && (yMask != 0) && (widthLine > 0)) {
                    page.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    final DisplayMetrics dm = getResources().getDisplayMetrics();

                    // Pins the hint at its first measured height, so later texts of another length
                    // do not resize it.
                    hintTextView.getLayoutParams().height = hHint;
                    hintTextView.setMinHeight(hHint);

                    // The mask fills the gap from its top to the indicator, minus the separator
                    // thickness and 6 dp. Example: indicator at 1500, mask at 300, separator 2 px,
                    // density 2 gives 1500−300−2−12 = 1186 px high and 1186·484/864 ≈ 664.4 px
                    // wide.
                    double max_h_mask = yIndicator - yMask - widthLine - dm.density * 6;
                    double max_w_mask = (max_h_mask * MASK_WIDTH) / MASK_HEIGHT;

                    // The slide keeps its share of the mask: 1186·742/864 ≈ 1018.5 px high and
                    // 664.4·418/484 ≈ 573.8 px wide.
                    double h_slide = (SLIDE_HEIGHT * max_h_mask) / MASK_HEIGHT;
                    double w_slide = (SLIDE_WIDTH * max_w_mask) / MASK_WIDTH;

                    // The separator is the mask width plus 60 dp: round(664.4 + 120) = 784 px at
                    // density 2.
                    int width_line = (int) Math.round(max_w_mask + (dm.density * 60.0));

                    smartphoneMask.getLayoutParams().height = (int) Math.round(max_h_mask);
                    smartphoneMask.getLayoutParams().width = (int) Math.round(max_w_mask);

                    imageSwitcher.getLayoutParams().height = (int) Math.round(h_slide);
                    imageSwitcher.getLayoutParams().width = (int) Math.round(w_slide);

                    lineSeparator.getLayoutParams().width = width_line;

                    // Factors from screenshot pixels to screen pixels: 1018.5/1920 ≈ 0.53 and
                    // 573.8/1080 ≈ 0.53.
                    hscale = h_slide / ORIG_SLIDE_HEIGHT;
                    wscale = w_slide / ORIG_SLIDE_WIDTH;

                    // Read in the same pass that changed the sizes; the second listener picks up
                    // the new position once layout applies them.
                    xslide = imageSwitcher.getX();
                    yslide = imageSwitcher.getY();

                }
            }
        });

        // Stays registered for every layout pass, so the markers follow the slide whenever its
        // position changes.
        page.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //check if x,y changed

                if (xslide != imageSwitcher.getX() || yslide != imageSwitcher.getY()) {
                    xslide = imageSwitcher.getX();
                    yslide = imageSwitcher.getY();

                    updatePage();
                }
            }
        });

        // Only the fling direction counts, taken from the start and end x; velocity is ignored,
        // and equal x values change nothing.
        gestureDetector = new GestureDetectorCompat(this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {

                // Check movement along the X-axis
                if (event1.getX() < event2.getX()) {
                    swipeRight();

                } else if (event1.getX() > event2.getX()) {
                    swipeLeft();
                }

                return true;
            }
        });

        currPage = 0;
        currSection = 0;
        String drawableName = tutorialSections[currSection][currPage].image + ".png";
        imageSwitcher.setImageDrawable(getDrawableFromAsset(drawableName));
    }

    /**
     * Activity-level touch handling sees only events that no child view consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pass activity on touch event to the gesture detector.
        gestureDetector.onTouchEvent(event);

        // Pass activity on touch event to the system.
        return super.onTouchEvent(event);
    }

    /**
     * Reads tutorial/<language>/<filename>; any Throwable is swallowed, so the result is null when
     * the asset cannot be opened or decoded.
     */
    private Drawable getDrawableFromAsset(String filename) {
        Drawable d = null;
        InputStream stream = null;
        try {
            stream = getAssets().open("tutorial/" + imageLanguage + "/" + filename);
            d = Drawable.createFromStream(stream, null);
        } catch (Throwable ignored) {
        } finally {
            try {
                stream.close();
            } catch (Throwable ignored) {
            }
        }

        return d;
    }

    private void loadTutorialControlFromAsset() {
        InputStream stream = null;
        try {
            // Expected to be a JSON array of arrays of pages, one inner array per section.
            stream = getAssets().open("tutorial/" + imageLanguage + "/" + "tutorial.json");
            Gson gson = new Gson();
            tutorialSections = gson.fromJson(new BufferedReader(new InputStreamReader(stream)), TutorialPage[][].class);

        } catch (Throwable ignored) {
        } finally {
            try {
                stream.close();
            } catch (Throwable ignored) {
            }
        }
    }

    private void swipeLeft() {
        imageSwitcher.setInAnimation(inRight);
        imageSwitcher.setOutAnimation(outLeft);

        // Moves forward one page; after a section's last page it goes to page 0 of the next
        // section, and after the last section it wraps to section 0.
        if (currPage + 1 < tutorialSections[currSection].length) {
            currPage++;
        } else {
            if (currSection + 1 < tutorialSections.length) {
                currSection++;
            } else {
                currSection = 0;
            }

            currPage = 0;
        }

        String drawableName = tutorialSections[currSection][currPage].image + ".png";
        imageSwitcher.setImageDrawable(getDrawableFromAsset(drawableName));
    }

    private void swipeRight() {
        imageSwitcher.setInAnimation(inLeft);
        imageSwitcher.setOutAnimation(outRight);

        // The reverse of swipeLeft: from page 0 it goes to the last page of the previous section,
        // wrapping from section 0 to the last section.
        if (currPage == 0) {
            if (currSection == 0) {
                currSection = tutorialSections.length - 1;
            } else {
                currSection--;
            }

            currPage = tutorialSections[currSection].length - 1;
        } else {
            currPage--;
        }

        String drawableName = tutorialSections[currSection][currPage].image + ".png";
        imageSwitcher.setImageDrawable(getDrawableFromAsset(drawableName));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    @OnClick(R.id.buttonTutotrialBack)
    void onClickBackButton() {
        finish();
    }

    /**
     * Buttons map to fixed section indices (setup 0, booking 1, functions 2, various 3), the same
     * indices updatePage uses for highlighting.
     */
    @OnClick(R.id.tutorialButtonSetup)
    void onClickButtonSetup() {
        switchToSection(0);
    }

    @OnClick(R.id.tutorialButtonBooking)
    void onClickButtonBooking() {
        switchToSection(1);
    }

    @OnClick(R.id.tutorialButtonFunctions)
    void onClickButtonsFunctions() {
        switchToSection(2);
    }

    @OnClick(R.id.tutorialButtonVarious)
    void onClickButtonVarious() {
        switchToSection(3);
    }

    private void switchToSection(int section) {
        // Does nothing when already on page 0 of the chosen section; otherwise the slide direction
        // depends on whether the target section comes after or before the current one.
        if ((currPage != 0) || (currSection != section)) {
            if (section > currSection) {
                imageSwitcher.setInAnimation(inRight);
                imageSwitcher.setOutAnimation(outLeft);
            } else {
                imageSwitcher.setInAnimation(inLeft);
                imageSwitcher.setOutAnimation(outRight);
            }

            currPage = 0;
            currSection = section;
            String drawableName = tutorialSections[currSection][currPage].image + ".png";
            imageSwitcher.setImageDrawable(getDrawableFromAsset(drawableName));

            // Redraws text, markers and colours at once; onAnimationEnd redraws them again when
            // the out animation finishes.
            updatePage();
        }
    }

    // Animation interfaces
    @Override
    public void onAnimationStart(Animation animation) {
        // Hides both markers while the old slide leaves, so they are not left over the incoming
        // image.
        for (int i = 0; i < markers.length; i++) {
            markers[i].setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        updatePage();
    }

    private void updatePage() {
        // Reads the page at currSection/currPage and redraws the indicator, hint text, markers and
        // button colours.
        TutorialPage[] section = tutorialSections[currSection];
        TutorialPage page = section[currPage];

        //update pageindicator
        pageIndicator.setPageCount(section.length);
        pageIndicator.setSelectedPage(currPage);

        //load text
        String html = getStringResourceByName(page.rid);
        hintTextView.setText(html);

        //update markers
        if (page.markers != null) {
            for (int i = 0; i < markers.length; i++) {
                ImageView m = markers[i];
                m.setVisibility(View.GONE);

                if (i < page.markers.length) {
                    Marker marker = page.markers[i];
                    Marker newMarker = calcRectForMarker(marker);

                    m.getLayoutParams().width = newMarker.w;
                    m.getLayoutParams().height = newMarker.h;
                    ((RelativeLayout.LayoutParams) m.getLayoutParams()).topMargin = newMarker.y;
                    ((RelativeLayout.LayoutParams) m.getLayoutParams()).leftMargin = newMarker.x;

                    m.setVisibility(View.VISIBLE);
                }
            }
        }

        //update buttons
        for (int i = 0; i < buttons.length; i++) {
            int color;
            // The button whose index equals currSection gets the selected colour; the rest get the
            // primary colour.
            if (i == currSection) {
                color = getResources().getColor(R.color.tutorial_selected);

            } else {
                color = getResources().getColor(R.color.primary);

            }

            buttons[i].setBackgroundColor(color);
        }

    }

    /**
     * Treats the marker's x,y as a centre and w,h as half-sizes in screenshot pixels, and returns
     * a box of twice the scaled size, shifted by the slide offset. Example: scale 0.5, slide at
     * (100,200), marker (400,600,50,40) gives x=200, y=300, w=25, h=20, so left 100+200−25=275,
     * top 200+300−20=480, size 50×40.
     */
    private Marker calcRectForMarker(Marker marker) {
        Marker newMarker = new Marker();

        double x = marker.x * wscale;
        double y = marker.y * hscale;
        double w = marker.w * wscale;
        double h = marker.h * hscale;

        newMarker.x = (int) Math.round(xslide + x - w);
        newMarker.y = (int) Math.round(yslide + y - h);
        newMarker.w = (int) Math.round(w * 2);
        newMarker.h = (int) Math.round(h * 2);

        return newMarker;
    }

    private String getStringResourceByName(String aString) {
        String packageName = getPackageName();
        // getIdentifier returns 0 for an unknown name, and getString then throws
        // Resources.NotFoundException.
        int resId = getResources().getIdentifier(aString, "string", packageName);
        return getString(resId);
    }

    /**
     * Gson fills these fields by name: image is the file name without .png, rid is a string
     * resource name, and markers may be absent.
     */
    static class TutorialPage {
        String image;
        String rid;
        Marker[] markers;
    }

    /**
     * Values are in screenshot pixels; calcRectForMarker reads x,y as the centre and w,h as
     * half-sizes.
     */
    static class Marker {
        int x;
        int y;
        int w;
        int h;
    }
}
