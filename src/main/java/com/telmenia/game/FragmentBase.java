/*
 * Base for the tools fragments: the content view is built once by the subclass's createView and
 * returned again on later onCreateView calls, and refreshView fills it once the host activity is
 * created. handleEvent and checkRewards are hooks each subclass implements.
 */
package com.telmenia.game;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lib.sdk.util.Logger;

public abstract class FragmentBase extends Fragment {
    
    protected View rootView = null;
    private String tag = FragmentBase.class.getName();

    protected Context context;

    protected abstract void handleEvent(EventMessage msg);
    protected abstract View createView();
    protected abstract void refreshView();
    protected abstract void checkRewards();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshView();
        Log.e(tag, "onActivityCreated");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured before onCreateView, so createView can inflate with it.
        context = getContext();
        Logger.debug(tag, "onCreate");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e(tag, "onCreateView");
        // Caching works only if createView stores its view in rootView; the same instance is
        // re-added by replace, so later calls return that stored view.
        if (rootView == null) {
            return createView();
        }
        return rootView;
    }

}
