/*
 * Base fragment for screens hosted in a FragmentActivity. On the first onActivityCreated of an
 * instance, it reads the home fragment's tag and id from the arguments, then calls the subclass's
 * findView. backToHome removes this fragment in one transaction and re-shows that home fragment.
 * reloadFragment detaches and reattaches this fragment so its view is rebuilt. It also carries a
 * board, a leave view, a first-in-tab flag and an index whose setter notifies the subclass through
 * onIndexChanged.
 */
package ru.evdano.sort;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ru.evdano.sort.wat.board.GameBoard;

public abstract class DBFragment extends Fragment implements IDBFragmentConstants {

    /**
     * Guards the one-time argument extraction and findView call for this instance.
     */
    private boolean isExtractData;
    private String mNameFragment;
    private int mIdFragment;

    private boolean isFirstInTab;
    public View gameLeaveView;
    private GameBoard board;
    private int index = -1;

    /**
     * A positive id takes precedence over the tag. Returns null when neither is set, because
     * getInt yields 0 for a missing id.
     */
    private Fragment getFragmentHome(FragmentActivity fr) {
        if (mIdFragment > 0) {
            return fr.getSupportFragmentManager().findFragmentById(mIdFragment);
        } else if (!TextUtils.isEmpty(mNameFragment)) {
            return fr.getSupportFragmentManager().findFragmentByTag(mNameFragment);
        }
        return null;
    }


    /**
     * If no home fragment is found, this fragment is only removed. Exceptions go to Crashlytics.
     */
    public void backToHome(FragmentActivity activity) {
        try {
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(this);
            Fragment fragment = getFragmentHome(activity);
            if (fragment != null) {
                fragmentTransaction.show(fragment);
            }
            fragmentTransaction.commit();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    // Applies the default argument of hidePopup (true) when bit 0 of the mask is set.
    public static void hidePopupWithDefaults(boolean byUser, int defaultsMask, Object superCall) {
        // Worked cases: mask 1 or 3 passes true, while mask 0 or 2 passes byUser through. Any
        // non-null superCall always throws.
        if (superCall != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: hidePopup");
        }
        hidePopup((defaultsMask & 1) != 0 ? true : byUser);
    }

    public static void hidePopup(boolean byUser) {
    }

    public abstract void findView();

    public void reloadFragment(FragmentManager fragmentManager) {
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // On API 26 and later, turning reordering off keeps the detach and attach pair from
            // being collapsed, so the view really is recreated.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                transaction.setReorderingAllowed(false);
            }
            transaction.detach(this).attach(this).commit();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    public boolean isCheckBack() {
        return false;
    }

    public void notifyData() {

    }


    public void justNotifyData() {

    }

    public void onExtractData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mNameFragment = bundle.getString("name_fragment");
            // A missing key yields 0, which getFragmentHome treats as no id and falls back to the
            // tag.
            mIdFragment = bundle.getInt("id_fragment");
        }
    }

    public void startLoadData() {
    }


    public abstract void onIndexChanged(int index);


    public boolean isFirstInTab() {
        return isFirstInTab;
    }

    public void setFirstInTab(boolean firstInTab) {
        isFirstInTab = firstInTab;
    }

    public final View getGameLeaveView() {
        return gameLeaveView;
    }

    public final void setGameLeaveView(View gameLeaveView) {
        this.gameLeaveView = gameLeaveView;
    }

    public final GameBoard getBoard() {
        return board;
    }

    public final void setBoard(GameBoard newBoard) {
        this.board = newBoard;
    }


    /**
     * Stores the value and then notifies the subclass, even when the index is unchanged.
     */
    public final void setIndex(int newIndex) {
        index = newIndex;
        onIndexChanged(newIndex);
    }


    public final void releaseResources() {
    }


    public final void clearSelection() {
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs only once per instance, so recreating the view does not re-read the arguments or
        // call findView again.
        if (!isExtractData) {
            isExtractData = true;
            onExtractData();
            findView();
        }
    }


}
