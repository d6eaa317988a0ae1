package com.belrenia.mundojuridico;

import static com.belrenia.mundojuridico.ReferenceTest.menu;
import static com.belrenia.mundojuridico.ReferenceTest.next;
import static com.belrenia.mundojuridico.ReferenceTest.scrolledThrough;
import static com.belrenia.mundojuridico.ReferenceTest.shown;
import static com.belrenia.mundojuridico.ReferenceTest.texts;
import static com.belrenia.mundojuridico.ReferenceTest.title;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.AbsListView;

import com.belrenia.mundojuridico.activity.LinkActivity;
import com.belrenia.mundojuridico.activity.MainActivity;
import com.belrenia.mundojuridico.controller.MainController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import stubs.StartApp;

/** MainActivity re-created (a rotation) on the tips or links screen; a JVM of its own. */
@RunWith(RobolectricTestRunner.class)
public class RestoreTest {

    /** A rotation re-creates MainActivity, which shows again the screen the menu had shown. */
    @Test
    public void recreatedOnTipsOrLinksShowsTheMenuScreenAgain() throws Exception {
        Activity main = menu(R.id.tv_dicas);
        shown(main, R.id.rv_categoria, 3);
        MainActivity tips = recreate(main);
        assertEquals("Dicas", title(tips));
        assertEquals("Direito Constitucional", texts(shown(tips, R.id.rv_categoria, 3).getChildAt(0)));

        tips.findViewById(R.id.tv_links).performClick();
        shown(tips, R.id.list_view, 2);
        MainActivity links = recreate(tips);
        assertEquals("Links Úteis", title(links));
        AbsListView categorias = shown(links, R.id.list_view, 2);
        scrolledThrough(categorias, 4);
        categorias.performItemClick(categorias.getChildAt(1), 1, 1);
        assertEquals(1L, next(links, LinkActivity.class).getIntent().getLongExtra(LinkActivity.EXTRA_THEME, 0));
    }

    /** Re-creates the activity as a rotation does; the new one registers itself in MainController. */
    private static MainActivity recreate(Activity activity) throws InterruptedException {
        // Re-creation gives the new window focus, which needs its first frame at once. A frame asked
        // for while frames were paused (an animation's) waits for the clock, and the new window's
        // frame would wait behind it: frames are let run, and that one is let through first.
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        activity.recreate();
        StartApp.idleUntil(() -> MainController.mMainActivity != activity, 5000);
        ShadowChoreographer.setPaused(true);
        return MainController.mMainActivity;
    }
}
