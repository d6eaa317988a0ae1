/*
 * Static helpers that replace, add or pop fragments in R.id.content_frame, plus two static fields
 * shared across the app. The overloads taking an activity replace without a back stack entry. The
 * overloads taking a source fragment use that fragment's manager and push the change onto the back
 * stack, so a later pop or clearBackStack can undo it. Each transaction uses commit(), which
 * throws if the host has already saved its state.
 */
package com.belrenia.mundojuridico.controller;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.google.android.gms.maps.model.LatLng;
import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.activity.MainActivity;

public class MainController {

    public static LatLng mLocation;
    /**
     * showContent dereferences this without a null check, so it must be assigned before any
     * fragment calls showContent.
     */
    public static MainActivity mMainActivity;

    public static void replaceFragment(FragmentActivity context, Fragment fragment) {

        if (context != null) {

            FragmentManager manager = context.getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // The first two animations run for the forward change; the last two run when this
            // change is popped from the back stack.
            transaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
                    R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
            // Replace removes whatever fragment is in content_frame, and with no back stack entry,
            // Back cannot return to it.
            transaction.replace(R.id.content_frame, fragment, "JusticaNaLinha");
            transaction.commit();
        }
    }

    public static void replaceFragment(FragmentActivity context, Fragment fragment, String tag) {
        if (context != null) {
            FragmentManager manager = context.getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
                    R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
            transaction.replace(R.id.content_frame, fragment, tag);
            transaction.commit();
        }
    }

    public static void replaceFragment(Fragment fromFragment, Fragment toFragment) {
        if (fromFragment != null) {
            // This uses the manager the source fragment belongs to, and getFragmentManager returns
            // null once the fragment is detached.
            FragmentManager manager = fromFragment.getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();

            transaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
                    R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);

            transaction.replace(R.id.content_frame, toFragment, "JusticaNaLinha");
            // The entry name lets clearBackStack pop back to this change, including it.
            transaction.addToBackStack("JusticaNaLinha");
            transaction.commit();
        }
    }

    public static void replaceFragment(Fragment fromFragment, Fragment toFragment, String tag) {
        if (fromFragment != null) {
            FragmentManager manager = fromFragment.getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
                    R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
            // Here the tag names only the back stack entry; the fragment itself is always tagged
            // "JusticaNaLinha".
            transaction.replace(R.id.content_frame, toFragment, "JusticaNaLinha");
            transaction.addToBackStack(tag);
            transaction.commit();
        }
    }

    public static void addFragment(Fragment fromFragment, Fragment toFragment) {
        if (fromFragment != null) {
            FragmentManager manager = fromFragment.getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // add leaves the current fragment in the container underneath, and no custom
            // animations are set.
            transaction.add(R.id.content_frame, toFragment, "JusticaNaLinha");
            transaction.addToBackStack("JusticaNaLinha");
            transaction.commit();
        }
    }

    public static void clearBackStack(FragmentActivity context) {

        if (context != null) {
            // popBackStack only queues a pop, so the loop queues ln pops, one for each entry
            // counted here, and they run later on the main thread.
            int ln = context.getSupportFragmentManager().getBackStackEntryCount();

            for (int i = 0; i < ln; i++) {
                context.getSupportFragmentManager().popBackStack();
            }

            // Also pops the newest entry named "JusticaNaLinha" and everything above it, if such
            // an entry exists.
            context.getSupportFragmentManager().popBackStack("JusticaNaLinha", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

    }

    public static void clearBackStack(Fragment fragment) {

        if (fragment != null) {
            int ln = fragment.getFragmentManager().getBackStackEntryCount();

            for (int i = 0; i < ln; i++) {
                fragment.getFragmentManager().popBackStack();
            }

            fragment.getFragmentManager().popBackStack("JusticaNaLinha", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

    }

    /**
     * Pops the newest entry named tag and all entries above it; if no entry has that name, nothing
     * is popped.
     */
    public static void clearBackStack(Fragment fragment, String tag) {
        fragment.getFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public static void clearBackStack(FragmentActivity context, String tag) {
        if (context != null) {
            context.getSupportFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public static void showContent() {
        mMainActivity.mMenu.showContent();
    }

}
