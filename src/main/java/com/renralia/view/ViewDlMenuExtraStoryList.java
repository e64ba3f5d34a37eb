/*
 * Runs an extra-story selection menu that shows story buttons eight to a page plus a back button,
 * with arrow buttons to flip pages and a scrolling explanation banner. init loads the story list
 * and purchase state, then posts work to the game's handler that wires the layout's buttons and
 * fills them through setExtraStoryButton, which also decides which page arrows to show. Clicking a
 * story button picks the story at pagerNumber * 8 plus the slot, switches menu mode and calls
 * destroy. The back button switches to another mode and also calls destroy. All state is static,
 * and destroy clears double_flag, which init checks before loading again.
 */
package com.renralia.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDlGetListScenario;
import com.renralia.api.ApiGameData;
import com.renralia.api.ApiGraphics;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiMenuData;
import com.renralia.api.ApiPackageMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.dialog.ApiCommonViewDialoga;
import com.renralia.g.tohik.AppKoiGame;
import com.renralia.g.tohik.MainView;
import com.renralia.g.tohik.R;

public class ViewDlMenuExtraStoryList
{
    private static View.OnClickListener buttonOnClickListener;
    /**
     * One purchased flag per story index, built in init; setExtraStoryButton reads entry
     * pagerNumber * 8 + slot to choose the paid image.
     */
    private static boolean[] charBuyFlag;
    public static int charaIntroNumber;
    /**
     * Number of entries in ApiGameData.characterId at init; slots at or past it show the off image
     * and cannot be clicked.
     */
    private static int viewCount;
    private static final int[] BUTTON_DRAWABLE_ID = {
        R.drawable.button_back
    };
    /**
     * Index 0 is the back button and 1 to 8 are the page slots; the order must match IMAGE_BUTTON,
     * since setup and click handling use the same index in both arrays.
     */
    static final int[] BUTTON_VIEW_ID = {
        R.id.button_back, R.id.button_story1, R.id.button_story2, R.id.button_story3, R.id.button_story4, R.id.button_story5, R.id.button_story6, R.id.button_story7, R.id.button_story8
    };
    static ImageButton pager_left;
    static ImageButton pager_right;
    /**
     * Zero-based page index; page p covers story indexes p * 8 to p * 8 + 7.
     */
    static int pagerNumber;
    public static int pager_number;
    /**
     * Set once init has loaded the list and cleared by destroy, so repeated init calls in between
     * do nothing.
     */
    private static boolean double_flag = false;
    private static TranslateAnimation exTextTranslateAnime = null;
    private static AlphaAnimation exTextAlphaAnime = null;
    private static ImageButton buttonReturn = null;
    private static ImageButton buttonStory1 = null;
    private static ImageButton buttonStory2 = null;
    private static ImageButton buttonStory3 = null;
    private static ImageButton buttonStory4 = null;
    private static ImageButton buttonStory5 = null;
    private static ImageButton buttonStory6 = null;
    private static ImageButton buttonStory7 = null;
    private static ImageButton buttonStory8 = null;
    /**
     * Built while the button fields are still null, so every element starts null; init fills the
     * elements in place and destroy nulls them again, while the private fields themselves are not
     * assigned anywhere in this class.
     */
    static final ImageButton[] IMAGE_BUTTON = {
        buttonReturn, buttonStory1, buttonStory2, buttonStory3, buttonStory4, buttonStory5, buttonStory6, buttonStory7, buttonStory8
    };
    private static final int infomationbarId = R.id.object_infobar;
    private static LinearLayout infomationbar = null;
    private static final int viewExplanationTextId = R.id.text_explanation;
    private static TextView viewExplanationText = null;
    private static final float explanationFontSize = 13F;
    private static final int MAIN_STORY = 1;
    private static final String STORY_IMG_FILE_NAME = "button_select_s%d_%02d.png";
    private static final String STORY_IMG_FILE_NAME_PAID = "button_select_s%d_%02d_paid.png";
    private static final int STORY_IMG_FILE_NAME_OFF = R.drawable.button_select_s4_cs;
    /**
     * Shared by both arrows and holds only the animation created last; clearButton relies on
     * clearAnimation on each arrow to stop the other one.
     */
    private static TranslateAnimation moveArrowPager = null;
    public static View.OnTouchListener buttonOnTouchListener;
    public ApiGraphics gra;

    static
    {
        pagerNumber = 0;
        pager_left = null;
        pager_right = null;

        buttonOnClickListener = new View.OnClickListener()
        {

            public void onClick(final View view)
            {
                Runnable runnable = new Runnable()
                {

                    public void run()
                    {
                        // The back button is IMAGE_BUTTON[0]; any other view is matched against
                        // the slot ids from index 1 on, and a view whose id matches none of them
                        // does nothing.
                        if(view != IMAGE_BUTTON[0]) {
                            int i = 1;
                            do {
                                if(i >= IMAGE_BUTTON.length)
                                    break;
                                if(BUTTON_VIEW_ID[i] == view.getId())
                                {
                                    ApiMediaMgr.startSoundEffect("se_01.ogg");
                                    // Slot i on page p maps to story index i - 1 + p * 8; for
                                    // example slot 3 on page 1 reads characterId key "10", the
                                    // same index setExtraStoryButton used for that slot's image.
                                    ApiGameData.gstory_type_id = Integer.parseInt(ApiGameData.characterId.get(String.valueOf(i - 1 + pagerNumber * 8)));
                                    ApiTraceLog.LogD("gstory_type_id" + ApiGameData.gstory_type_id);
                                    MainView.setMenuMode(ApiCommonViewDialoga.o);
                                    ViewDlIndicator.setIndicator();
                                    destroy();
                                    return;
                                }
                                i++;
                            } while(true);
                        } else
                        {
                            ApiMediaMgr.startSoundEffect("se_02.ogg");
                            MainView.setMenuMode(ApiCommonViewDialoga.n);
                            ViewDlIndicator.setIndicator();
                            destroy();
                        }
                    }
                };
                // The menu switch and teardown run as a runnable posted to the game's handler, not
                // inside the click callback.
                ApiPackageMgr.getAppKoiGame().mHandler.post(runnable);
            }
        };
        buttonOnTouchListener = new View.OnTouchListener()
        {
            public boolean onTouch(View view, MotionEvent event)
            {
                // Only the back button swaps to a pressed image; story buttons keep their bitmap.
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    if(view == IMAGE_BUTTON[0])
                        ((ImageView)view).setImageBitmap(ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(BUTTON_DRAWABLE_ID[0])));
                } else if(event.getAction() == MotionEvent.ACTION_UP && view == IMAGE_BUTTON[0])
                {
                    ((ImageView)view).setImageBitmap(ApiBitmapByte.getBitmap(BUTTON_DRAWABLE_ID[0]));
                }
                // Returning false leaves the event unconsumed, so the click listener still
                // receives the tap.
                return false;
            }
        };
    }

    public static void clearButton()
    {
        // Each arrow is stopped, hidden and forgotten; an arrow that is null was not drawn for
        // this page and is skipped.
        if(pager_left != null)
        {
            moveArrowPager.cancel();
            pager_left.clearAnimation();
            pager_left.setVisibility(View.INVISIBLE);
            pager_left = null;
        }
        if(pager_right != null)
        {
            moveArrowPager.cancel();
            pager_right.clearAnimation();
            pager_right.setVisibility(View.INVISIBLE);
            pager_right = null;
        }
    }

    public static void destroy()
    {
        int j = 0;
        // Does nothing unless the menu was initialised; double_flag is cleared first so a later
        // init will reload the story list.
        if(ApiMenuData.initFlg)
        {
            double_flag = false;
            exTextTranslateAnime = null;
            // Cleans the views found by id in layout slot 24, then the references held in
            // IMAGE_BUTTON, nulling each entry.
            for(int i = 0; i < IMAGE_BUTTON.length; i++)
            {
                AppKoiGame.cleanupView(AppKoiGame.FrameLayoutMain[24].findViewById(BUTTON_VIEW_ID[i]));
            }

            do
            {
                if(j >= IMAGE_BUTTON.length)
                    break;
                AppKoiGame.cleanupView(IMAGE_BUTTON[j]);
                IMAGE_BUTTON[j] = null;
                j++;
            } while(true);
            AppKoiGame.cleanupView(infomationbar);
            infomationbar = null;
            AppKoiGame.cleanupView(viewExplanationText);
            // Nulling the text also ends the banner loop, since both banner listeners check it
            // before restarting an animation.
            viewExplanationText = null;
            AppKoiGame.removeInflater(24);
            AppKoiGame.resetInitdata();
            System.gc();
        }
    }

    /**
     * Has no drawing work; the menu is built from views in init.
     */
    public static void draw(ApiGraphics g)
    {
    }

    public static void drawPagerLeft()
    {
        // Looks up the arrow by tag in layout slot 24; if the layout lacks this tag the lookup
        // returns null and the next line throws.
        pager_left = (ImageButton)AppKoiGame.FrameLayoutMain[24].findViewWithTag("pager_left");
        pager_left.setVisibility(View.VISIBLE);
        pager_left.setOnTouchListener(buttonTouchPager);
        pager_left.setOnClickListener(buttonClickPager);
        // Small horizontal wobble that keeps running for a very long time
        moveArrowPager = new TranslateAnimation(2.0F, 0.0F, 0.0F, 0.0F);
        // CycleInterpolator(34900) runs 34900 sine cycles over 10,000,000 ms, so the arrow swings
        // about every 286 ms for nearly three hours.
        moveArrowPager.setDuration(10000000L);
        moveArrowPager.setInterpolator(new CycleInterpolator(34900F));
        pager_left.startAnimation(moveArrowPager);
    }

    public static void drawPagerRight()
    {
        pager_right = (ImageButton)AppKoiGame.FrameLayoutMain[24].findViewWithTag("pager_right");
        pager_right.setVisibility(View.VISIBLE);
        pager_right.setOnTouchListener(buttonTouchPager);
        pager_right.setOnClickListener(buttonClickPager);
        // Mirrors the left arrow's wobble but moves towards +2 pixels; it replaces any left-arrow
        // animation held in moveArrowPager.
        moveArrowPager = new TranslateAnimation(0.0F, 2.0F, 0.0F, 0.0F);
        moveArrowPager.setDuration(10000000L);
        moveArrowPager.setInterpolator(new CycleInterpolator(34900F));
        pager_right.startAnimation(moveArrowPager);
    }

    public static int getFitTextWidth(String s)
    {
        // Rough width estimate assuming each character is as wide as the text size in pixels; 10
        // characters at 26 px gives 260.
        return (int)(s.length() * viewExplanationText.getTextSize());
    }

    public static void init(ApiGraphics g)
    {
        if(!ApiMenuData.initFlg)
        {
            ApiMenuData.initFlg = true;
            if(!double_flag)
            {
                double_flag = true;
                // The list is loaded for the current genre before characterId is read, and
                // characterId is then read by decimal index from "0" up to its size minus one.
                ApiDlGetListScenario.getCharacterDisplayFlag(String.valueOf(ApiGameData.genre_id));
                viewCount = ApiGameData.characterId.size();
                charBuyFlag = new boolean[viewCount];
                for(int i = 0; i < viewCount; i++)
                {
                    String s = (String)ApiGameData.characterId.get((new StringBuilder(String.valueOf(i))).toString());
                    // Purchase state is computed once per load, with second argument 1, and kept
                    // in charBuyFlag until the next init.
                    charBuyFlag[i] = isChargeItem(Integer.parseInt(s), 1);
                }

                ApiTraceLog.LogV("S4 配信総数:" + viewCount);
                pagerNumber = 0;
                Runnable runnable = new Runnable()
                {

                    public void run()
                    {
                        // The layout slot comes from ApiCommonViewDialoga.w, and all nine button
                        // ids must exist in it or findViewById returns null and the listener call
                        // throws.
                        int j = ApiCommonViewDialoga.w;
                        AppKoiGame.setInflater(j);
                        for(int k = 0; k < IMAGE_BUTTON.length; k++)
                        {
                            IMAGE_BUTTON[k] = (ImageButton)AppKoiGame.FrameLayoutMain[j].findViewById(BUTTON_VIEW_ID[k]);
                            IMAGE_BUTTON[k].setOnClickListener(buttonOnClickListener);
                            IMAGE_BUTTON[k].setOnTouchListener(buttonOnTouchListener);
                        }

                        // Called only after IMAGE_BUTTON is filled, since it writes into elements
                        // 1 to 8; it posts its own runnable, so the images are set after this one
                        // finishes.
                        setExtraStoryButton();
                        infomationbar = (LinearLayout)AppKoiGame.FrameLayoutMain[j].findViewById(infomationbarId);
                        viewExplanationText = (TextView)AppKoiGame.FrameLayoutMain[j].findViewById(viewExplanationTextId);
                        viewExplanationText.setTextSize(explanationFontSize);
                        viewExplanationText.setTextColor(Color.parseColor("#eedbde"));
                    }
                };
                ApiPackageMgr.getAppKoiGame().mHandler.post(runnable);
                // The indicator is removed right after posting, before the queued setup has run.
                ViewDlIndicator.removeIndicator();
                System.gc();
            }
        }
    }

    // A story counts as bought if stored locally, or if the payment flag says so (then it is stored)
    public static boolean isChargeItem(int i, int j)
    {
        boolean flag = true;
        // A locally stored purchase returns true straight away without consulting paymentFlag.
        if(!ApiPreferences.loadStoryBuyData(i, j))
        {
            try
            {
                // A missing key or non-numeric value throws and is swallowed, so the story counts
                // as not bought; only a value of exactly 1 marks it bought and saves that locally.
                if(Integer.parseInt((String)ApiGameData.paymentFlag.get((new StringBuilder(String.valueOf(i))).toString())) == 1)
                {
                    ApiPreferences.saveStoryBuyData(i, j, true);
                    return flag;
                }
            }
            catch(Exception exception)
            {
            }
            flag = false;
        }
        return flag;
    }

    public static void setExplanationText(View view)
    {
        // The view must be a SelectableButton, otherwise the cast throws ClassCastException.
        viewExplanationText.setText(((SelectableButton)view).getExplanationText());
        // Width is text size times character count with 20% slack; 20 characters at 26 px gives
        // 624 px, and the height keeps the view's current height.
        float f = (float)((double)viewExplanationText.getTextSize() * (double)viewExplanationText.getText().length() * 1.2D);
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams((int)f, viewExplanationText.getHeight());
        viewExplanationText.setLayoutParams(layoutparams);
    }

    public static void setExtraStoryButton()
    {
        Runnable runnable = new Runnable()
        {

            public void run()
            {
                String s;
                for(int i = 0; i < 8;)
                {
                    // Slots whose index is at or past viewCount show the off image and cannot be
                    // clicked.
                    if(pagerNumber * 8 + i < viewCount)
                    {
                        s = ApiGameData.characterId.get(String.valueOf(pagerNumber * 8 + i));
                        // A listed story whose display flag is not "1" still takes its slot but
                        // shows the off image and cannot be clicked.
                        if(ApiGameData.characterDisplayFlag.get(s).equals("1"))
                        {
                            // The last two characters of the id give the image number; with
                            // genre_id 4 and an id ending in 05, the names are
                            // button_select_s4_05.png or button_select_s4_05_paid.png.
                            int j = Integer.parseInt(s.substring(s.length() - 2));
                            if(charBuyFlag[pagerNumber * 8 + i])
                                s = String.format(STORY_IMG_FILE_NAME_PAID, ApiGameData.genre_id, j);
                            else
                                s = String.format(STORY_IMG_FILE_NAME, ApiGameData.genre_id, j);
                            ApiTraceLog.LogD("image icon " + s);
                            IMAGE_BUTTON[i + 1].setImageBitmap(ApiBitmapByte.getBitmapFromFileName(s));
                            IMAGE_BUTTON[i + 1].setClickable(true);
                        } else
                        {
                            ApiTraceLog.LogD((new StringBuilder("image icon ")).append((String)null).toString());
                            IMAGE_BUTTON[i + 1].setImageBitmap(ApiBitmapByte.getBitmap(STORY_IMG_FILE_NAME_OFF));
                            IMAGE_BUTTON[i + 1].setClickable(false);
                        }
                        IMAGE_BUTTON[i + 1].setVisibility(View.VISIBLE);
                        i++;
                        continue;
                    }
                    ApiTraceLog.LogD("image icon 未配信 ");
                    Bitmap bitmap2 = ApiBitmapByte.getBitmap(STORY_IMG_FILE_NAME_OFF);
                    IMAGE_BUTTON[i + 1].setVisibility(View.VISIBLE);
                    IMAGE_BUTTON[i + 1].setImageBitmap(bitmap2);
                    IMAGE_BUTTON[i + 1].setClickable(false);
                    i++;
                }

            }
        };
        ApiPackageMgr.getAppKoiGame().mHandler.post(runnable);
        // Arrows are drawn at once on the calling thread while the images are still queued. The
        // right arrow shows while pagerNumber is below (viewCount - 1) / 8: with 17 stories the
        // last page is 2, with 16 it is 1, and with 0 stories integer division gives 0, so no
        // right arrow appears.
        if(pagerNumber > 0)
            drawPagerLeft();
        if(pagerNumber < (viewCount - 1) / 8)
            drawPagerRight();
    }

    public static void showExplanationText()
    {
        if(viewExplanationText != null)
        {
            // Width is read before the animations are built; if the view has not been laid out it
            // is 0, and the scroll moves 0 pixels in 0 ms.
            float bannerLength = viewExplanationText.getWidth();
            int durationStopBanner = ApiCommonViewDialoga.u;
            viewExplanationText.setVisibility(View.VISIBLE);
            // An alpha of 1 to 1 changes nothing visible and acts as a pause of
            // ApiCommonViewDialoga.u milliseconds before the scroll.
            exTextAlphaAnime = new AlphaAnimation(1.0F, 1.0F);
            exTextAlphaAnime.setDuration(durationStopBanner);
            exTextAlphaAnime.setAnimationListener(exTextAlphaAnimeListener);
            viewExplanationText.startAnimation(exTextAlphaAnime);
            exTextTranslateAnime = new TranslateAnimation(0.0F, -1 * viewExplanationText.getWidth(), 0.0F, 0.0F);
            // Duration is the width divided by 0.1, so the text scrolls 0.1 px per ms; a 300 px
            // banner takes 3000 ms.
            exTextTranslateAnime.setDuration((int)(bannerLength / 0.1F));
            exTextTranslateAnime.setInterpolator(new LinearInterpolator());
            // This animation is not started here; exTextAlphaAnimeListener starts it once the
            // pause ends.
            exTextTranslateAnime.setAnimationListener(explanationTextListener);
        }
    }

    /**
     * Together with explanationTextListener this chains pause and scroll into a loop that stops
     * only when viewExplanationText is null.
     */
    public static Animation.AnimationListener exTextAlphaAnimeListener = new Animation.AnimationListener()
    {

        public void onAnimationEnd(Animation animation)
        {
            if(viewExplanationText != null)
                viewExplanationText.startAnimation(exTextTranslateAnime);
        }

        public void onAnimationRepeat(Animation animation)
        {
        }

        public void onAnimationStart(Animation animation)
        {
        }
    };
    public static Animation.AnimationListener explanationTextListener = new Animation.AnimationListener()
    {

        public void onAnimationEnd(Animation animation)
        {
            if(viewExplanationText != null)
                viewExplanationText.startAnimation(exTextAlphaAnime);
        }

        public void onAnimationRepeat(Animation animation)
        {
        }

        public void onAnimationStart(Animation animation)
        {
        }
    };
    /**
     * Swaps in the pressed or normal arrow image on down and up, and returns false so
     * buttonClickPager still fires.
     */
    public static View.OnTouchListener buttonTouchPager = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
	        if (event.getAction() == MotionEvent.ACTION_DOWN) {
	        	if(v == pager_right) {
	                ((ImageView) v).setImageBitmap(ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(R.drawable.button_right)));
	        	} else if(v == pager_left) {
	                ((ImageView) v).setImageBitmap(ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(R.drawable.button_left)));
	        	}
	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	        	if(v == pager_right) {
	                ((ImageView) v).setImageBitmap(ApiBitmapByte.getBitmap(R.drawable.button_right));
	        	} else if(v == pager_left ) {
	                ((ImageView) v).setImageBitmap(ApiBitmapByte.getBitmap(R.drawable.button_left));
	        	}
	        }
	        return false;
		}
    };

    public static View.OnClickListener buttonClickPager = new View.OnClickListener() {

        public void onClick(final View v)
        {
        	Runnable runnable = new Runnable()
        	{
            	public void run() {
                	// Both branches clear the arrows, change the page, rebuild the slots and then
                	// draw the arrow pointing back to the page just left; the arrow in the same
                	// direction is drawn by setExtraStoryButton only if another page follows.
                	if (v == pager_right) {
    					clearButton();
                    	pagerNumber = pagerNumber + 1;
                		setExtraStoryButton();
                    	drawPagerLeft();
                	} else if(v == pager_left) {
    					clearButton();
                    	pagerNumber = pagerNumber - 1;
                		setExtraStoryButton();
                    	drawPagerRight();
                	}
            	}
        	};
            // Page changes run through the game's handler; the slot images then come from a second
            // runnable queued by setExtraStoryButton.
            ApiPackageMgr.getAppKoiGame().mHandler.post(runnable);
        }
    };
}
